/*
 * Renders one user card per lazy-list index and wires each card action to a small callback object.
 * The edit action navigates. The delete, lock/unlock, reset and access-level actions each write
 * the clicked user into a selection state and raise the matching dialog flag. The caller owns all
 * of these MutableState pairs, so one set of dialogs serves every card.
 */
package com.evrevik.portal.ui.users

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.evrevik.portal.models.UserModel
import com.evrevik.portal.ui.components.LockUnlockMode

/**
 * Content composable for user item.
 */
class UserItemContent(
    private val items: List<UserModel>,
    private val navController: NavController,
    private val accessLevel: String,
    private val selectedItemToDelete: MutableState<UserModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val selectedUserForLockUnlock: MutableState<UserModel?>,
    private val lockUnlockMode: MutableState<LockUnlockMode?>,
    private val showLockUnlockDialog: MutableState<Boolean>,
    private val selectedUserForReset: MutableState<UserModel?>,
    private val showResetDialog: MutableState<Boolean>,
    private val selectedUserForAccessLevel: MutableState<UserModel?>,
    private val showAccessLevelDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val user = items[index]
        // New callback objects are built on each composition, and they hold references to the user
        // and the shared states.
        UserCard(
            user = user,
            onEdit = EditUserClick(navController, user),
            onDelete = ShowDeleteClick(user, selectedItemToDelete, showDeleteDialog),
            onLockUnlock = LockToggleClick(user, selectedUserForLockUnlock, lockUnlockMode, showLockUnlockDialog),
            onResetPassword = ResetClick(user, selectedUserForReset, showResetDialog),
            onAccessLevelClicked = AccessLevelClick(user, selectedUserForAccessLevel, showAccessLevelDialog),
            accessLevel = accessLevel
        )
    }
}

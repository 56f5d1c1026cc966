/*
 * Click callback that selects one user for the lock dialog and sets the mode to the opposite of
 * that user's current lock state.
 */
package com.evrevik.portal.ui.users

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.UserModel
import com.evrevik.portal.ui.components.LockUnlockMode

/**
 * Class for lock/unlock toggle callback.
 */
internal class LockToggleClick(
    private val user: UserModel,
    private val selectedUserForLockUnlock: MutableState<UserModel?>,
    private val lockUnlockMode: MutableState<LockUnlockMode?>,
    private val showLockUnlockDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedUserForLockUnlock.value = user
        // The mode is the inverse of accountLocked: a locked user gives UNLOCK, an unlocked one
        // gives LOCK.
        lockUnlockMode.value = if (user.accountLocked) LockUnlockMode.UNLOCK else LockUnlockMode.LOCK
        showLockUnlockDialog.value = true
    }
}

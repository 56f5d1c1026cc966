/*
 * Click callback that marks one user as the item to delete and opens the delete dialog.
 */
package com.evrevik.portal.ui.users

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.UserModel

/**
 * Class for show delete dialog callback.
 */
internal class ShowDeleteClick(
    private val user: UserModel,
    private val selectedItemToDelete: MutableState<UserModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Replaces any prior pending-delete selection with this user.
        selectedItemToDelete.value = user
        showDeleteDialog.value = true
    }
}

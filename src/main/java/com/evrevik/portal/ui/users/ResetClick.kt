/*
 * Click callback that marks one user as the password-reset target and opens the reset dialog.
 */
package com.evrevik.portal.ui.users

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.UserModel

/**
 * Class for reset dialog callback.
 */
internal class ResetClick(
    private val user: UserModel,
    private val selectedUserForReset: MutableState<UserModel?>,
    private val showResetDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Replaces any earlier selection with this user.
        selectedUserForReset.value = user
        showResetDialog.value = true
    }
}

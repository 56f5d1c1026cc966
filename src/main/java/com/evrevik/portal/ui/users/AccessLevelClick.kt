/*
 * Zero-argument click callback that marks one user as the access-level target and opens that
 * dialog.
 */
package com.evrevik.portal.ui.users

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.UserModel

/**
 * Class for access level dialog callback.
 */
internal class AccessLevelClick(
    private val user: UserModel,
    private val selectedUserForAccessLevel: MutableState<UserModel?>,
    private val showAccessLevelDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Overwrites any earlier selection, so clicking another card retargets the dialog.
        selectedUserForAccessLevel.value = user
        showAccessLevelDialog.value = true
    }
}

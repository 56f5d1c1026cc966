/*
 * Click callback that navigates to the edit screen for one captured user.
 */
package com.evrevik.portal.ui.users

import androidx.navigation.NavController

import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder

/**
 * Class for edit user click callback.
 */
internal class EditUserClick(
    private val navController: NavController,
    private val user: UserModel
) : () -> Unit {
    override fun invoke() {
        // The route takes the ID as text, e.g. 42 becomes "42".
        navController.navigate(RouteBuilder.editUser(user.userID.toString()))
    }
}

/*
 * Builds the UserViewModel a screen asks for, giving it the UserService and UserPreferences this
 * factory holds; asking for any other class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.UserService
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Lets viewModel(factory = ...) build a UserViewModel from the services the screen hands it.
 */
class UserViewModelFactory(
    private val userService: UserService,
    private val userPreferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for a requested supertype such as ViewModel, so the unchecked cast below
        // holds: T is UserViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(UserViewModel::class.java)) {
            return UserViewModel(userService, userPreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

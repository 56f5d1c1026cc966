/*
 * Builds the ContactTitlesViewModel a screen asks for, giving it the ContactTitleService and
 * UserPreferences this factory holds; asking for any other class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.ContactTitleService
import com.evrevik.portal.viewmodels.ContactTitlesViewModel

/**
 * Lets viewModel(factory = ...) build a ContactTitlesViewModel from the services the screen hands it.
 */
class ContactTitlesViewModelFactory(
    private val contactTitleService: ContactTitleService,
    private val userPreferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true when a supertype such as ViewModel is requested, so the unchecked cast below
        // holds: T is ContactTitlesViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(ContactTitlesViewModel::class.java)) {
            return ContactTitlesViewModel(contactTitleService, userPreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

/*
 * Builds the PartsViewModel a screen asks for, giving it the PartService and UserPreferences this
 * factory holds; asking for any other class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.PartService
import com.evrevik.portal.viewmodels.PartsViewModel

/**
 * Lets viewModel(factory = ...) build a PartsViewModel from the services the screen hands it.
 */
class PartsViewModelFactory(
    private val partService: PartService,
    private val userPreferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for a requested supertype such as ViewModel, so the unchecked cast below
        // holds: T is PartsViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(PartsViewModel::class.java)) {
            return PartsViewModel(partService, userPreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

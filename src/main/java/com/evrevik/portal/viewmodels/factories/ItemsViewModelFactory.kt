/*
 * Builds the ItemsViewModel a screen asks for, giving it the ItemService and UserPreferences this
 * factory holds; asking for any other class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.ItemService
import com.evrevik.portal.viewmodels.ItemsViewModel

/**
 * Lets viewModel(factory = ...) build a ItemsViewModel from the services the screen hands it.
 */
class ItemsViewModelFactory(
    private val itemService: ItemService,
    private val userPreferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for a requested supertype such as ViewModel, so the unchecked cast below
        // holds: T is ItemsViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(ItemsViewModel::class.java)) {
            return ItemsViewModel(itemService, userPreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

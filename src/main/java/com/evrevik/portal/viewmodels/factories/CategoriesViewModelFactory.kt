/*
 * Builds the CategoriesViewModel a screen asks for, giving it the CategoryService and
 * UserPreferences this factory holds; asking for any other class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.CategoryService
import com.evrevik.portal.viewmodels.CategoriesViewModel

/**
 * Lets viewModel(factory = ...) build a CategoriesViewModel from the services the screen hands it.
 */
class CategoriesViewModelFactory(
    private val categoryService: CategoryService,
    private val userPreferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true when a supertype such as ViewModel is requested, so the unchecked cast below
        // holds: T is CategoriesViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(CategoriesViewModel::class.java)) {
            return CategoriesViewModel(categoryService, userPreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

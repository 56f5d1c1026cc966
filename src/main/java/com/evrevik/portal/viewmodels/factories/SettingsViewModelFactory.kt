/*
 * Builds the SettingsViewModel a screen asks for from its one SettingService; asking for any other
 * class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.viewmodels.SettingsViewModel

/**
 * Lets viewModel(factory = ...) build a SettingsViewModel from the services the screen hands it.
 */
class SettingsViewModelFactory(
    private val settingService: SettingService
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for a requested supertype such as ViewModel, so the unchecked cast below
        // holds: T is SettingsViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            return SettingsViewModel(settingService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

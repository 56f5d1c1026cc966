/*
 * Builds the PaymentsViewModel a screen asks for, giving it the PaymentService and the
 * UserPreferences held here as preferences; asking for any other class makes create throw.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.PaymentService
import com.evrevik.portal.viewmodels.PaymentsViewModel

/**
 * Lets viewModel(factory = ...) build a PaymentsViewModel from the services the screen hands it.
 */
class PaymentsViewModelFactory(
    private val paymentService: PaymentService,
    private val preferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for a requested supertype such as ViewModel, so the unchecked cast below
        // holds: T is PaymentsViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(PaymentsViewModel::class.java)) {
            return PaymentsViewModel(paymentService, preferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

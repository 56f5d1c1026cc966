/*
 * Click handler that marks one vendor as pending deletion and opens the confirmation dialog, by
 * writing two Compose states that the caller owns.
 */
package com.evrevik.portal.ui.vendors

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.VendorsModel

internal class DeleteVendorClick(
    private val vendor: VendorsModel,
    private val selectedItemToDelete: MutableState<VendorsModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Remember which vendor to delete, then ask for confirmation
        selectedItemToDelete.value = vendor
        showDeleteDialog.value = true
    }
}

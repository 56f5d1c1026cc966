/*
 * A click handler that records which location the user chose to delete and opens the confirmation
 * dialog through shared Compose state.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.LocationsModel

internal class DeleteLocationAction(
    private val location: LocationsModel,
    private val selectedItemToDelete: MutableState<LocationsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        selectedItemToDelete.value = location
        showDeleteDialog.value = true
    }
}

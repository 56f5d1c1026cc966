/*
 * Renders one location row as a LocationCard for the item at the given index. The edit action
 * navigates to the client-location edit route built from the item's locationID as a string. The
 * delete action only writes the item and true into the two shared MutableState holders, leaving
 * confirmation to whatever observes them.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder

/** Content of one location row: a card that can open the edit screen or request deletion. */
class LocationsItemContent(
    private val items: List<LocationsModel>,
    private val navController: NavController,
    private val accessLevel: String,
    private val selectedItemToDelete: MutableState<LocationsModel>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws instead of drawing an
        // empty row.
        val item = items[index]
        LocationCard(
            item,
            { navController.navigate(RouteBuilder.editClientLocation(item.locationID.toString())) },
            {
                selectedItemToDelete.value = item
                showDeleteDialog.value = true
            },
            accessLevel
        )
    }
}

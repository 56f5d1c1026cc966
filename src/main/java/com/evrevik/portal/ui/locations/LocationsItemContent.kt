/*
 * Renders one row of a lazy location list as a LocationCard with its edit and delete handlers.
 * Each handler is remembered against its location, so recomposition reuses it rather than creating
 * a new one.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.LocationsModel

class LocationsItemContent(
    private val items: List<LocationsModel>,
    private val navController: NavController,
    private val selectedItemToDelete: MutableState<LocationsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the list lookup throws.
        val location = items[index]
        LocationCard(
            location,
            remember(navController, location) { EditLocationAction(navController, location) },
            remember(location) { DeleteLocationAction(location, selectedItemToDelete, showDeleteDialog) }
        )
    }
}

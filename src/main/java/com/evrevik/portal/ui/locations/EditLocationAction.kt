/*
 * A click handler that opens the edit screen for one location, passing its ID as a string to the
 * route builder.
 */
package com.evrevik.portal.ui.locations

import androidx.navigation.NavController
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder

internal class EditLocationAction(
    private val navController: NavController,
    private val location: LocationsModel
) : () -> Unit {

    override fun invoke() {
        navController.navigate(RouteBuilder.editLocation(location.locationID.toString()))
    }
}

/*
 * Click handler that opens the edit screen for one vendor by navigating to the route built from
 * its ID as a string.
 */
package com.evrevik.portal.ui.vendors

import androidx.navigation.NavController

import com.evrevik.portal.models.VendorsModel
import com.evrevik.portal.navigation.RouteBuilder

internal class EditVendorClick(
    private val navController: NavController,
    private val vendor: VendorsModel,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.editVendor(vendor.vendorID.toString()))
    }
}

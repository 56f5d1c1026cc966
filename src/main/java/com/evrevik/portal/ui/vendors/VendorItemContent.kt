/*
 * Draws the vendor card for one list index, with an edit handler that navigates and a delete
 * handler that writes the shared dialog state.
 */
package com.evrevik.portal.ui.vendors

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.evrevik.portal.models.VendorsModel

class VendorItemContent(
    private val items: List<Any?>,
    private val navController: NavController,
    private val accessLevel: String,
    private val selectedItemToDelete: MutableState<VendorsModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every item reached here must be a non-null VendorsModel, or the cast throws.
        val vendor = items[index] as VendorsModel
        VendorCard(
            vendor,
            remember(navController, vendor) { EditVendorClick(navController, vendor) },
            remember(vendor) { DeleteVendorClick(vendor, selectedItemToDelete, showDeleteDialog) },
            accessLevel,
        )
    }
}

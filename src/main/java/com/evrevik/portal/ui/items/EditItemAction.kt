/*
 * Click handler that opens the edit screen for one item, using the route that RouteBuilder builds
 * from the item's id as text.
 */
package com.evrevik.portal.ui.items

import androidx.navigation.NavController

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.navigation.RouteBuilder

internal class EditItemAction(
    private val navController: NavController,
    private val item: ItemsModel,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.editItem(item.itemID.toString()))
    }
}

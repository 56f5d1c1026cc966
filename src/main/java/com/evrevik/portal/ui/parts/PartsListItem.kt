/*
 * Renders the part at a given list index as a card and wires up its edit and delete actions. Edit
 * navigates to a route built from the part's ID. Delete only stores the part and raises a shared
 * dialog flag, so the caller handles confirmation.
 */
package com.evrevik.portal.ui.parts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.evrevik.portal.models.PartsModel
import com.evrevik.portal.navigation.RouteBuilder

/**
 * Parts list row: edit opens the part's edit route, delete asks for confirmation first.
 */
internal class PartsListItem(
    private val items: List<PartsModel>,
    private val navController: NavController,
    private val accessLevel: String,
    private val selectedItemToDelete: MutableState<PartsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the index must come from this same list.
        val model = items[index]
        PartCard(
            part = model,
            onEdit = { navController.navigate(RouteBuilder.editPart(model.partID.toString())) },
            onDelete = {
                selectedItemToDelete.value = model
                showDeleteDialog.value = true
            },
            accessLevel = accessLevel
        )
    }
}

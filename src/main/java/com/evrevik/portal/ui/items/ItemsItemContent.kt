/*
 * Renders one row of a lazy list as an ItemCard with edit and delete handlers. The edit handler
 * navigates to the item's edit route. The delete handler only writes the item and the dialog flag
 * into state owned by the caller.
 */
package com.evrevik.portal.ui.items

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.evrevik.portal.models.ItemsModel

class ItemsItemContent(
    private val items: List<ItemsModel>,
    private val navController: NavController,
    private val accessLevel: String,
    private val selectedItemToDelete: MutableState<ItemsModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
) {

    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // An index outside items throws.
        val item = items[index]
        ItemCard(
            item = item,
            onEdit = remember(navController, item) { EditItemAction(navController, item) },
            onDelete = remember(item) { RequestDeleteAction(item, selectedItemToDelete, showDeleteDialog) },
            accessLevel = accessLevel,
        )
    }
}

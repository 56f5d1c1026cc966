/*
 * Wraps the line entry form for a work order in a lazy-list item, so a list can hold it beside the
 * lines themselves. Every state holder comes in through the constructor and is kept, so the form's
 * values and errors live with whoever built the item. When invoked, it draws a card whose content
 * is the LineForm and whose footer is the LineFooterContent. Selections flow back through the
 * change callbacks into the matching MutableState. Price, quantity, taxable and description go in
 * as state objects, so the form edits them directly. Errors that the footer writes show up in the
 * form on the next recomposition.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * A single lazy-list item holding the line entry card. It shares the same state holders among the
 * card's header, content and footer.
 */
internal class LineEntryItem(
    private val woId: Int,
    private val price: MutableState<String>,
    private val quantity: MutableState<String>,
    private val taxable: MutableState<Boolean>,
    private val description: MutableState<String>,
    private val selectedItemId: MutableState<String>,
    private val selectedItem: State<ItemsModel?>,
    private val selectedCategoryName: MutableState<String>,
    private val selectedPartId: MutableState<String>,
    private val itemOptions: MutableState<List<Pair<String, String>>>,
    private val categoryOptions: MutableState<List<Pair<String, String>>>,
    private val partOptions: MutableState<List<Pair<String, String>>>,
    private val itemError: MutableState<String?>,
    private val categoryError: MutableState<String?>,
    private val partError: MutableState<String?>,
    private val priceError: MutableState<String?>,
    private val qtyError: MutableState<String?>,
    private val descriptionError: MutableState<String?>,
    private val viewModel: WorkOrderLinesViewModel,
    private val coroutineScope: CoroutineScope,
    private val toastViewModel: ToastViewModel,
    private val adding: MutableState<Boolean>,
) {

    /**
     * The form reads each .value during composition, so a change to any of those states recomposes
     * this card. The type label is the selected item's name, or an empty string while selectedItem
     * is null. LineFooterContent(...) builds an object that is invoked straight away with ().
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // The header, content and footer share the same state holders. The footer receives the
        // same error states as the content, so its validation messages appear in the content's
        // fields.
        StandardCard(
            header = { Text("Line Items for WO# $woId") },
            content = {
                LineForm(
                    item = selectedItemId.value, onItemChange = { selectedItemId.value = it },
                    type = selectedItem.value?.name ?: "",
                    category = selectedCategoryName.value, onCategoryChange = { selectedCategoryName.value = it },
                    part = selectedPartId.value, onPartChange = { selectedPartId.value = it },
                    itemOptions = itemOptions.value, categoryOptions = categoryOptions.value,
                    partOptions = partOptions.value,
                    price = price, qty = quantity, taxable = taxable, description = description,
                    itemErr = itemError.value, categoryErr = categoryError.value, partErr = partError.value,
                    priceErr = priceError.value, qtyErr = qtyError.value, descErr = descriptionError.value
                )
            },
            footer = {
                LineFooterContent(
                    viewModel, selectedItem, price, quantity, taxable, description,
                    coroutineScope, toastViewModel, woId, adding,
                    selectedItemId, selectedCategoryName, selectedPartId,
                    itemError, categoryError, partError, priceError, qtyError, descriptionError
                )()
            }
        )
    }
}

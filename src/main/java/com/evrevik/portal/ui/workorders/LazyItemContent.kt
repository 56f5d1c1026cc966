package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * A single lazy-list item holding the line entry card. It shares the same state holders among the
 * card's header, content and footer.
 */
internal class LazyItemContent(
    private val woId: Int,
    private val price: MutableState<String>,
    private val quantity: MutableState<String>,
    private val taxable: MutableState<Boolean>,
    private val description: MutableState<String>,
    private val selectedItemId: MutableState<String?>,
    private val selectedItem: State<ItemsModel?>,
    private val selectedCategoryName: MutableState<String?>,
    private val selectedPartId: MutableState<String?>,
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
) : Function3<androidx.compose.foundation.lazy.LazyItemScope,
        androidx.compose.runtime.Composer,
        Int,
        kotlin.Unit> {

    override fun invoke(
        lazyItemScope: androidx.compose.foundation.lazy.LazyItemScope,
        composer: androidx.compose.runtime.Composer,
        i: Int
    ) {
        // This skips when the changed flags in i show nothing new and the composer allows it.
        if ((i and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                71252273,
                i,
                -1,
                "com.evrevik.portal.ui.workorders.DetailsContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Details.kt:299)"
            )
        }
        // Each card slot is remembered under its own fixed key. The footer key 730394689 is the
        // same one LineFooterContent uses for tracing.
        val header = rememberComposableLambda(
            542378415, true, cardHeader(woId), composer, 54
        )
        val content = rememberComposableLambda(
            673581248, true, cardContent(
                price, quantity, taxable, description, selectedItemId,
                selectedItem, selectedCategoryName, selectedPartId,
                itemOptions, categoryOptions, partOptions,
                itemError, categoryError, partError, priceError, qtyError, descriptionError
            ), composer, 54
        )
        // The footer receives the same error states as the content, so its validation messages
        // appear in the content's fields.
        val footer = rememberComposableLambda(
            730394689, true, LineFooterContent(
                viewModel, selectedItem, price, quantity, taxable, description,
                coroutineScope, toastViewModel, woId, adding,
                selectedItemId, selectedCategoryName, selectedPartId,
                itemError, categoryError, partError, priceError, qtyError, descriptionError
            ), composer, 54
        )
        // Modifier, colours and actions are passed as null, and the card receives only the three
        // remembered slots.
        StandardCard(
            modifier = null,
            containerColor = null,
            contentColor = null,
            actions = null,
            header = header,
            content = content,
            footer = footer,
            composer = composer,
            changed = 1794048,
            mask1 = 15
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

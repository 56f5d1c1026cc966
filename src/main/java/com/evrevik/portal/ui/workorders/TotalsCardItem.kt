/*
 * Lazy list item that wraps the subtotal, tax and grand total lines in a StandardCard. The card's
 * content lambda passes its own receiver scope into TotalsContent.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.ui.components.StandardCard

internal class TotalsCardItem(
    private val subTotalState: State<Double>,
    private val taxState: State<Double>,
    private val grandTotalState: State<Double>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        StandardCard(
            content = { TotalsContent(subTotalState, taxState, grandTotalState)(this) }
        )
    }
}

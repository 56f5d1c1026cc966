/*
 * Draws three text lines for the subtotal, tax and total, each formatted by
 * PublicFunctions.formatCurrency, with 16 dp spacers between them. Reading each state's value
 * during composition redraws the block whenever any of the three totals changes.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.helpers.PublicFunctions

internal class TotalsContent(
    private val subTotalState: State<Double>,
    private val taxState: State<Double>,
    private val grandTotalState: State<Double>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "Sub Total: " + PublicFunctions.formatCurrency(subTotalState.value)
        )
        // Spacers sit only between rows, so no gap follows the total.
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Tax: " + PublicFunctions.formatCurrency(taxState.value)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Total: " + PublicFunctions.formatCurrency(grandTotalState.value)
        )
    }
}

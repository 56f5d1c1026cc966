/*
 * Renders a quote's subtotal, tax and grand total inside one card, each formatted with
 * PublicFunctions.formatCurrency and separated by 16 dp spacers.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.ui.components.StandardCard

@Composable
private fun LazyItemScope.DetailsContentSummaryItem(
    subTotal: State<Double>,
    tax: State<Double>,
    grandTotal: State<Double>
) {
    StandardCard {
        // Reading each State's value during composition makes the card recompose whenever any of
        // the three totals changes.
        Text("Sub Total: ${PublicFunctions.formatCurrency(subTotal.value)}")
        Spacer(modifier = Modifier.height(16.dp))
        Text("Tax: ${PublicFunctions.formatCurrency(tax.value)}")
        Spacer(modifier = Modifier.height(16.dp))
        Text("Total: ${PublicFunctions.formatCurrency(grandTotal.value)}")
    }
}

/*
 * Click handler that navigates to the details route built from the quote ID it was created with.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class QuoteDetailsNavigation(
    private val navController: NavController,
    private val quoteID: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.quoteDetails(quoteID))
    }
}

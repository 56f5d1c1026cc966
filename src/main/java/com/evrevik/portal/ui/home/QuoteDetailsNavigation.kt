/*
 * Zero-argument action that opens the quote details route, reading quoteID's element from the
 * shared box at click time rather than construction.
 */
package com.evrevik.portal.ui.home

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

import kotlin.jvm.internal.Ref

internal class QuoteDetailsNavigation(
    private val navController: NavController,
    private val quoteID: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        // Navigate to quote details view
        navController.navigate(RouteBuilder.quoteDetails(quoteID.element))
    }
}

/*
 * A no-argument callback that navigates to the quote view route for the quote ID, read from the
 * shared holder each time it is invoked.
 */
package com.evrevik.portal.ui.quotes

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

import kotlin.jvm.internal.Ref

internal class QuoteViewNavigation(
    private val navController: NavController, private val quoteID: Ref.ObjectRef<String>
) : () -> Unit {

    override fun invoke() {
        navController.navigate(RouteBuilder.quoteView(quoteID.element))
    }
}

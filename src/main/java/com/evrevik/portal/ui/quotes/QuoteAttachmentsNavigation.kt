/*
 * A no-argument callback that navigates to the quote attachments route for the quote ID, read from
 * the shared holder each time it is invoked.
 */
package com.evrevik.portal.ui.quotes

import androidx.navigation.NavController

import com.evrevik.portal.navigation.RouteBuilder

import kotlin.jvm.internal.Ref

internal class QuoteAttachmentsNavigation(
    private val navController: NavController, private val quoteID: Ref.ObjectRef<String>
) : () -> Unit {

    override fun invoke() {
        navController.navigate(RouteBuilder.quoteAttachments(quoteID.element))
    }
}

/*
 * Opens the work order attachments route built from the work order ID fixed at construction.
 */
package com.evrevik.portal.ui.client

import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

internal class NavigateToWorkOrderAttachments(
    private val navController: NavController,
    private val woID: String
) : () -> Unit {
    override fun invoke() {
        navController.navigate(RouteBuilder.workOrderAttachments(woID))
    }
}

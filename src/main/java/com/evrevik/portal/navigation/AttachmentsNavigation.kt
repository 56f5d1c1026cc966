/*
 * Adds the attachments destination to a navigation graph, so a NavHost that calls attachmentRoutes
 * gains one screen that combines three view models inside MainLayout.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientAttachmentsViewModel
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.attachments.Attachments
import com.evrevik.portal.ui.layout.MainLayout

/**
 * The NavGraphBuilder receiver means this can only run inside a NavHost builder block.
 */
fun NavGraphBuilder.attachmentRoutes(navController: NavHostController) {
    composable(RouteBuilder.attachments()) {
        // Obtain the view models and show the attachments inside the main layout.
        val clientAttachmentsViewModel = provideClientAttachmentsViewModel()
        val userViewModel = provideUserViewModel()
        val clientsViewModel = provideClientViewModel()
        // Attachments takes the clients view model before the user view model, which is not the
        // order they are obtained above.
        MainLayout(navController) { Attachments(clientAttachmentsViewModel, clientsViewModel, userViewModel) }
    }
}

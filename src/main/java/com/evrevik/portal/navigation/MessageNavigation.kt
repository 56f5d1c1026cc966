/*
 * Registers the message list, read-message and compose-message destinations on a navigation graph.
 * Each one wraps its screen in MainLayout with the shared navController and a view model from
 * provideMessagesViewModel. The read and compose routes also take path arguments from the back
 * stack entry.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideMessagesViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.messages.ComposeMessage
import com.evrevik.portal.ui.messages.MessagesView
import com.evrevik.portal.ui.messages.ReadMessageView

fun NavGraphBuilder.messageRoutes(navController: NavHostController){

    composable(
        route = RouteBuilder.messages()
    ){
        val model = provideMessagesViewModel();

        MainLayout(
            navController = navController
        ) {
            MessagesView(navController,model)
        }
    }

    // The braced names act as argument placeholders and must match the keys read below. With no
    // arguments, messID falls back to "0" and folder to "Inbox".
    composable(
        route = RouteBuilder.readMessage("{folder}","{messID}")
    ){
        //get the passed id and folder
        val messID = it.arguments?.getString("messID") ?: "0"
        val folder = it.arguments?.getString("folder") ?: "Inbox"
        val model = provideMessagesViewModel()
        MainLayout(
            navController = navController
        ) {
                ReadMessageView(navController, messID, folder, model)
        }
    }

    composable(
        route = RouteBuilder.composeMessage("{type}","{messID}")
    ){

        // Same fallback scheme as the read route: a missing type becomes "New".
        val messID = it.arguments?.getString("messID") ?: "0"
        val type = it.arguments?.getString("type") ?: "New"
        val model = provideMessagesViewModel()
        MainLayout(
            navController = navController
        ) {
                ComposeMessage(navController, messID, type, model)
        }

    }


}

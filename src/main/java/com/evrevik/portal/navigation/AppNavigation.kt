package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.account.LoginView
import com.evrevik.portal.ui.components.RequestAttachmentPermissions
import com.evrevik.portal.ui.components.RequestImagePermissions
import com.evrevik.portal.ui.components.RequestNotificationPermission
import com.evrevik.portal.ui.layout.AnonymousLayout

@Composable
fun AppNavigation(navController: NavHostController) {
    // Request permissions if they are needed or not already granted.
    RequestImagePermissions()
    // All three permission requests run unconditionally, before the token check, so they are made
    // whether or not the user is signed in.
    RequestAttachmentPermissions()
    RequestNotificationPermission()

    // Determine the initial route based on the user's authentication status.
    var isLoggedIn by remember { mutableStateOf(TokenManager.getToken() != null) }
    // The token is read only once, because remember keeps the value for the life of this
    // composition. After that, isLoggedIn changes only in the Success branch below, so a token
    // cleared elsewhere does not set it back to false.
    val startDestination = if (isLoggedIn) RouteBuilder.home() else RouteBuilder.login()

    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        // The login screen is shown inside the anonymous layout.
        composable(RouteBuilder.login()) {
            AnonymousLayout {
                // PasswordReset navigates without popping login, so back from the change-password
                // screen returns here. InvalidCredentials and ServerError leave the back stack
                // unchanged.
                LoginView(
                    navController = navController,
                    onLoginResult = { result ->
                        // Perform actions based on the login result
                        when (result) {
                            is LoginResult.Success -> {
                                // This is set before navigating so that startDestination is
                                // recomputed as home.
                                isLoggedIn = true
                                // Navigate to home
                                navController.navigate(RouteBuilder.home()) {
                                    // Pop up to and remove the login screen from the stack
                                    popUpTo(RouteBuilder.login()) {
                                        // Removing login itself means back from home leaves the
                                        // app instead of showing the login screen again.
                                        inclusive = true // This ensures the login screen is removed
                                    }
                                }
                            }

                            is LoginResult.PasswordReset -> {
                                // Navigate to change password screen if the password needs to be reset
                                navController.navigate(RouteBuilder.changePassword(result.userID.toString()))
                            }

                            is LoginResult.InvalidCredentials  -> {
                                // No navigation occurs for invalid credentials
                            }

                            is LoginResult.ServerError -> {
                                // No navigation occurs for server errors
                            }
                        }
                    }
                )
            }
        }

        // Register the remaining route groups.
        anonymousRoutes(navController)
        // One of these groups must register RouteBuilder.home() and RouteBuilder.changePassword,
        // because both are navigated to above.
        homeRoutes(navController)
        workOrderRoutes(navController)
        quoteRoutes(navController)
        clientRoutes(navController)
        employeeRoutes(navController)
        userRoutes(navController)
        itemRoutes(navController)
        vendorRoutes(navController)
        partRoutes(navController)
        categoryRoutes(navController)
        contactTitleRoutes(navController)
        paymentRoutes(navController)
        profileRoutes(navController)
        settingsRoutes(navController)
        locationRoutes(navController)
        contactRoutes(navController)
        noteRoutes(navController)
        attachmentRoutes(navController)
        phoneRoutes(navController)
        messageRoutes(navController)
        expenseCategoryRoutes(navController)
        expenseRoutes(navController)
        payrollRoutes(navController)
        financialRoutes(navController)
        logRoutes(navController)
    }
}

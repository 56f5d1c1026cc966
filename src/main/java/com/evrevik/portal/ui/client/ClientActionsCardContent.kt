package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.evrevik.portal.R
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder

/**
 * Renders the client action buttons into an enclosing card. Buttons are keyed on the client id and
 * the access level and client type strings captured at construction.
 */
internal class ClientActionsCardContent(
    private val navController: NavController,
    private val clientId: String,
    private val accessLevel: String,
    private val clientType: String,
    private val client: State<ClientsModel?>,
    private val selectedItemToDelete: MutableState<ClientsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    /**
     * The ColumnScope receiver is not read; buttons are laid out in a new Column with 12 dp
     * between them.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val navController = this.navController
        val clientId = this.clientId
        val accessLevel = this.accessLevel
        val clientType = this.clientType
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OverlayActionButton(
                "Work Order",
                R.drawable.fal_clipboard_list,
                remember(navController, clientId) {
                    { navController.navigate(RouteBuilder.createClientWorkOrder(clientId, "0")) }
                }
            )
            OverlayActionButton(
                "Quote",
                R.drawable.fal_clipboard,
                remember(navController, clientId) {
                    { navController.navigate(RouteBuilder.createClientQuote(clientId, "0")) }
                }
            )
            ActionButton(
                "Attachments",
                R.drawable.fal_paperclip,
                remember(navController, clientId) {
                    { navController.navigate(RouteBuilder.clientAttachments(clientId)) }
                }
            )
            OverlayActionButton(
                "Location",
                R.drawable.fal_store,
                remember(navController, clientId) {
                    { navController.navigate(RouteBuilder.createClientLocation(clientId)) }
                }
            )
            OverlayActionButton(
                "Note",
                R.drawable.fal_note_sticky,
                remember(navController, clientId) {
                    { navController.navigate(RouteBuilder.createClientNote(clientId)) }
                }
            )
            // Exact, case-sensitive match: only the string "Admin" shows this button; any other
            // value, including empty, hides it.
            if (accessLevel == "Admin") {
                OverlayActionButton(
                    "Payment",
                    R.drawable.fal_money_bill,
                    remember(navController, clientId) {
                        { navController.navigate(RouteBuilder.createClientPayment(clientId)) }
                    }
                )
            }
            // Business clients get a contact entry, others a phone entry
            if (clientType == "Business") {
                OverlayActionButton(
                    "Contact",
                    R.drawable.fal_address_book,
                    remember(navController, clientId) {
                        { navController.navigate("addContact/$clientId") }
                    }
                )
            } else {
                OverlayActionButton(
                    "Phone",
                    R.drawable.fal_phone,
                    remember(navController, clientId) {
                        { navController.navigate("addPhone/$clientId") }
                    }
                )
            }
            OverlayActionButton(
                "Make a Payment",
                R.drawable.fal_money_bill_1_wave,
                remember(navController, clientId) {
                    { navController.navigate("makePayment/$clientId") }
                }
            )
            ActionButton(
                "Edit",
                R.drawable.fal_user_pen,
                remember(navController, clientId) {
                    { navController.navigate(RouteBuilder.clientEdit(clientId)) }
                }
            )
            // Same exact "Admin" check as Payment, so delete is offered only to that access level.
            if (accessLevel == "Admin") {
                ActionButton(
                    "Delete",
                    R.drawable.fal_user_minus,
                    remember(client) {
                        {
                            // The item is set before the dialog flag, so the dialog has its target
                            // when it opens.
                            selectedItemToDelete.value = client.value
                            showDeleteDialog.value = true
                        }
                    }
                )
            }
        }
    }
}

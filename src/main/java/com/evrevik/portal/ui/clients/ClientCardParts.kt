/*
 * Small composables for the client cards. ClientCardMenu turns three label-and-action pairs into
 * dropdown items. Most icon functions go through CardIcon, which fixes the 16 dp size and takes a
 * drawable resource, a description and a tint.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.theme.AppThemes
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.ExchangeAlt

/**
 * The pieces of the clients list's cards: the empty-list message, the card's "more" menu (new work
 * order, quote or user for the client) and the icons of its buttons, tinted as in the drawer menu.
 */
@Composable
internal fun NoClientsMessage() = NoResults("No clients found.")

/**
 * menuExpanded is owned by the caller; each item writes false to it, so the caller's menu closes
 * on any selection.
 */
@Composable
internal fun ClientCardMenu(
    onNewWorkOrder: () -> Unit,
    onNewQuote: () -> Unit,
    onNewUser: () -> Unit,
    menuExpanded: MutableState<Boolean>
) {
    // The menu is closed before the action runs, so it is already collapsed when the action
    // starts, for example when it navigates away.
    listOf("New Work Order" to onNewWorkOrder, "New Quote" to onNewQuote, "New User" to onNewUser)
        .forEach { (label, action) ->
            DropdownMenuItem(
                text = { Text(label) },
                onClick = {
                    menuExpanded.value = false
                    action()
                }
            )
        }
}

@Composable
internal fun MoreOptionsIcon() = CardIcon(R.drawable.fal_ellipsis_vertical, "More", Color.Gray)

/**
 * Uses a vector icon instead of a drawable and passes no tint, so Material3 Icon falls back to the
 * current LocalContentColor.
 */
@Composable
internal fun MoveIcon() =
    Icon(FontAwesomeIcons.Solid.ExchangeAlt, contentDescription = "Move", modifier = Modifier.size(16.dp))

/**
 * Unlike the other icons, this one is public, so it can be used outside this module.
 */
@Composable
fun AttachmentsIcon() = CardIcon(R.drawable.fal_paperclip, "Attachments", AppThemes.AttachmentsIcon)

@Composable
internal fun LocationsIcon() = CardIcon(R.drawable.fal_location_dot, "Locations", AppThemes.LocationsIcon)

@Composable
internal fun ContactsIcon() = CardIcon(R.drawable.fal_address_book, "Contacts", AppThemes.ContactsIcon)

@Composable
internal fun PhonesIcon() = CardIcon(R.drawable.fal_phone, "Phones", AppThemes.PhonesIcon)

/**
 * icon is a drawable resource ID loaded with painterResource; every caller gets the same 16 dp
 * size.
 */
@Composable
private fun CardIcon(icon: Int, description: String, tint: Color) =
    Icon(painterResource(icon), contentDescription = description, modifier = Modifier.size(16.dp), tint = tint)

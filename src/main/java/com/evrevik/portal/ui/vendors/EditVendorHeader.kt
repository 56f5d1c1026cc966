package com.evrevik.portal.ui.vendors

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The title of the vendor edit card, as the add form titles its own card.
 */
@Composable
internal fun EditVendorHeader() {
    Text("Edit Vendor")
}

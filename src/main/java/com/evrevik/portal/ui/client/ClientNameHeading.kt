/*
 * Shows a client's name as one bold 20 sp line, and PublicFunctions.displayClientName builds the
 * text from the company, first and last names.
 */
package com.evrevik.portal.ui.client

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.evrevik.portal.helpers.PublicFunctions

@Composable
fun ClientHeader(
    companyName: State<String?>,
    firstName: State<String?>,
    lastName: State<String?>
) {
    // The text reads each State's value during composition, so it recomposes when any of the three
    // changes, and nulls go to displayClientName unchanged.
    Text(
        text = PublicFunctions.displayClientName(
            companyName.value,
            firstName.value,
            lastName.value
        ),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

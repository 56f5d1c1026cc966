/*
 * Builds the read-only details card for one client inside a StandardCard, with the name header on
 * top and the body below. The body shows a caution badge chosen by the flagged value, then the
 * account number and address. The email, notes and "client since" line appear only when they have
 * content. Each state's value is read inside the content lambda, so a change to any of them
 * redraws the body.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.theme.AppThemes
import java.time.LocalDate

/**
 * Fields are MutableState so the card recomposes when they change; clientID is a plain String and
 * stays fixed for this call.
 */
@Composable
internal fun ClientViewContentDetails(
    companyName: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    flagged: MutableState<String>,
    clientID: String,
    address1: MutableState<String>,
    address2: MutableState<String>,
    city: MutableState<String>,
    state: MutableState<String>,
    zip: MutableState<String>,
    email: MutableState<String>,
    notes: MutableState<String>,
    dateAdded: MutableState<LocalDate?>,
) {
    // The header receives the MutableState holders themselves rather than their values, so
    // ClientHeader does its own reading of the name states.
    StandardCard(
        header = {
            ClientHeader(companyName = companyName, firstName = firstName, lastName = lastName)
        },
        content = {
            if (flagged.value == "Warn") {
                // Flagged is compared exactly: "Warn" gives this milder badge, "Yes" gives the
                // stronger one below, and any other value, including "warn" or an empty string,
                // shows no badge. A single value can match only one branch, so at most one badge
                // appears.
                Badge(
                    text = "Use caution when servicing this client",
                    backgroundColor = AppThemes.warning,
                    textColor = Color.Black
                )
                // The gap sits inside the branch, so an unflagged client gets no extra space above
                // the account line.
                Spacer(modifier = Modifier.height(8.dp))
            }
            if (flagged.value == "Yes") {
                Badge(
                    text = "Use extreme caution when servicing this client",
                    backgroundColor = AppThemes.danger,
                    textColor = Color.White
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
            Text(
                text = "Account #: $clientID",
                color = Color.Gray
            )
            ClickableAddress(
                address1 = address1.value,
                address2 = address2.value,
                city = city.value,
                state = state.value,
                zip = zip.value
            )
            if (email.value.isNotBlank()) {
                // A blank email, whether empty or whitespace only, leaves out the clickable link
                // entirely.
                ClickableEmail(
                    email = email.value
                )
            }
            if (notes.value.isNotBlank()) {
                Text(
                    text = notes.value,
                    color = Color.Gray
                )
            }
            dateAdded.value?.let { addedDate ->
                Spacer(modifier = Modifier.height(8.dp))
                // With a null dateAdded, both the spacer and this line are skipped; otherwise
                // PublicFunctions.formatLongDate formats the date.
                Text(
                    text = "Client since ${PublicFunctions.formatLongDate(addedDate)}",
                    color = Color.Gray
                )
            }
        }
    )
}

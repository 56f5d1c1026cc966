/*
 * Renders the employee's detail lines straight into the caller's column from state holders the
 * caller owns. Each holder's value is read during composition, so a change to any holder redraws
 * this block. The account number and address are drawn unconditionally. Every later item is
 * guarded by a null or blank check, and dates and the SSN are turned into display text by
 * PublicFunctions.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.PhoneRow

import java.time.LocalDate

/**
 * Displays account details for the employee: account number, address,
 * phone, email, birthdate, SSN, notes, and employee-since date.
 */
class EmployeeDetailsColumn(
    private val employeeID: String,
    private val address1: MutableState<String>,
    private val address2: MutableState<String>,
    private val city: MutableState<String>,
    private val state: MutableState<String>,
    private val zip: MutableState<String>,
    private val email: MutableState<String>,
    private val birthdate: MutableState<LocalDate?>,
    private val ssn: MutableState<String>,
    private val notes: MutableState<String>,
    private val dateAdded: MutableState<LocalDate?>,
    private val employee: State<EmployeesModel?>
) {
    /**
     * Takes the caller's ColumnScope, so these items stack inside the caller's Column. Each
     * optional item keeps its 8dp spacer inside its own condition, so a hidden item leaves no gap.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: ColumnScope) {
        Text(
            text = "Account #: $employeeID",
            color = Color.Gray
        )
        Spacer(Modifier.height(8.dp))

        // The five address parts are passed as plain strings read at this moment, and
        // ClickableAddress is called with no blank check here.
        ClickableAddress(
            address1.value,
            address2.value,
            city.value,
            state.value,
            zip.value
        )
        Spacer(Modifier.height(8.dp))

        // Only the first phone of the loaded employee is shown. If the employee is null or its
        // phone list is null or empty, the whole row and its spacer are skipped; with phones [A,
        // B], only A appears.
        employee.value?.phones?.firstOrNull()?.let { phone ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Phones: ",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
                PhoneRow(phone)
            }
            Spacer(Modifier.height(8.dp))
        }

        // isNotBlank treats whitespace-only text as empty, so an email of a single space shows
        // nothing and leaves no gap.
        if (email.value.isNotBlank()) {
            ClickableEmail(email.value)
            Spacer(Modifier.height(8.dp))
        }

        birthdate.value?.let {
            Text(
                text = "Born ${PublicFunctions.formatLongDate(it)}",
                color = Color.Gray
            )
            Spacer(Modifier.height(8.dp))
        }

        // formatSSN only ever receives non-blank input from this call.
        if (ssn.value.isNotBlank()) {
            Text(
                text = PublicFunctions.formatSSN(ssn.value),
                color = Color.Gray
            )
            Spacer(Modifier.height(8.dp))
        }

        if (notes.value.isNotBlank()) {
            Text(
                text = notes.value,
                color = Color.Gray
            )
            Spacer(Modifier.height(8.dp))
        }

        // Last item in the block, so it has no trailing spacer.
        dateAdded.value?.let {
            Text(
                text = "Employee since ${PublicFunctions.formatLongDate(it)}",
                color = Color.Gray
            )
        }
    }
}

/*
 * Shows the employee's full name as a bold 32sp heading, joined by PublicFunctions.displayFullName
 * from the two caller-owned name holders and redrawn whenever either holder changes.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.evrevik.portal.helpers.PublicFunctions

class EmployeeNameHeader(
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = PublicFunctions.displayFullName(firstName.value, lastName.value),
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

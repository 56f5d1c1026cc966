/*
 * Draws a full-width row with an edit and a delete button pushed to its right end. Edit navigates
 * to the route RouteBuilder builds from employeeID. Delete copies the current employee into
 * selectedItemToDelete and sets showDeleteDialog to true. The class owns no state: the caller
 * hands in these holders and reads them back, so any confirm dialog driven by the same holders
 * sees the change on its next recomposition.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.navigation.RouteBuilder

class EmployeeActions(
    private val navController: NavController,
    private val employeeID: String,
    private val employee: State<EmployeesModel?>,
    private val selectedItemToDelete: MutableState<EmployeesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    /**
     * Called as a slot inside the caller's Column; the scope is taken only to fit that slot and is
     * never used.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = {
                    navController.navigate(RouteBuilder.employeeEdit(employeeID))
                },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                ),
                content = EmployeeViewSlots.editButtonLabel
            )
            Spacer(Modifier.width(8.dp))
            // If the employee has not loaded yet, null is staged as the item to delete while the
            // dialog flag is still set to true.
            Button(
                onClick = {
                    selectedItemToDelete.value = employee.value
                    showDeleteDialog.value = true
                },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.secondary
                ),
                content = EmployeeViewSlots.deleteButtonLabel
            )
        }
    }
}

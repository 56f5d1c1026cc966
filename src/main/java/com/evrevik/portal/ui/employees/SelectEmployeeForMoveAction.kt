/*
 * A no-argument callback that records one employee as the move target, copies its first and last
 * name into separate states, and raises the flag that shows the move dialog.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.EmployeesModel

/**
 * Remembers the employee to move, fills in its name and opens the move dialog.
 */
@Suppress("unused", "FunctionName")
internal class SelectEmployeeForMoveAction(
    private val employee: EmployeesModel,
    private val selectedItemToMoveDelegate: MutableState<EmployeesModel?>,
    private val firstNameDelegate: MutableState<String>,
    private val lastNameDelegate: MutableState<String>,
    private val showMoveDialogDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * The names are read from the captured employee on each call and overwrite anything left in
     * the name states by an earlier selection.
     */
    override operator fun invoke() {
        selectedItemToMoveDelegate.value = employee
        firstNameDelegate.value = employee.firstName
        lastNameDelegate.value = employee.lastName
        showMoveDialogDelegate.value = true
    }
}

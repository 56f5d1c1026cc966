/*
 * A no-argument callback that records one employee as the deletion target and then raises the flag
 * that shows the delete dialog.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.EmployeesModel

/**
 * Remembers the employee to delete and opens the delete dialog.
 */
@Suppress("unused", "FunctionName")
internal class SelectEmployeeForDeleteAction(
    private val employee: EmployeesModel,
    private val selectedItemToDeleteDelegate: MutableState<EmployeesModel?>,
    private val showDeleteDialogDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * The employee set here is the instance captured at construction, so it does not follow later
     * list changes.
     */
    override operator fun invoke() {
        selectedItemToDeleteDelegate.value = employee
        showDeleteDialogDelegate.value = true
    }
}

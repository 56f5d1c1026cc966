package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.EmployeesModel
import kotlin.jvm.internal.Ref

/**
 * Content of one employee row: an employee card wired to its navigation, move and delete actions.
 */
@Suppress("unused", "FunctionName")
class EmployeeListItemContent(
    private val items: List<*>,
    private val accessLevel: String,
    private val navController: NavController,
    private val selectedItemToMoveDelegate: MutableState<EmployeesModel?>,
    private val firstNameDelegate: MutableState<String>,
    private val lastNameDelegate: MutableState<String>,
    private val showMoveDialogDelegate: MutableState<Boolean>,
    private val selectedItemToDeleteDelegate: MutableState<EmployeesModel?>,
    private val showDeleteDialogDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if items holds anything other than EmployeesModel at this
        // index.
        val employee = items[index] as EmployeesModel
        // A fresh holder is made on every run and shared by the four navigation actions, which
        // are also rebuilt each run and so always carry this row's ID.
        val employeeID = Ref.ObjectRef<String>()
        employeeID.element = employee.employeeID
        val cardAccessLevel = accessLevel
        val navigateToUserAction = NavigateToUserAction(navController, employeeID)
        // The move callback captures employee, so it is rebuilt only when a different instance
        // reaches this row.
        val selectEmployeeForMoveAction = remember(employee) {
            SelectEmployeeForMoveAction(employee, selectedItemToMoveDelegate, firstNameDelegate,
                lastNameDelegate, showMoveDialogDelegate)
        }
        val navigateToAttachmentsAction = NavigateToAttachmentsAction(navController, employeeID)
        val navigateToEmployeeViewAction = NavigateToEmployeeViewAction(navController, employeeID)
        val navigateToEmployeeEditAction = NavigateToEmployeeEditAction(navController, employeeID)
        // The delete callback has its own remembered slot, so it is cached apart from the move
        // callback.
        val selectEmployeeForDeleteAction = remember(employee) {
            SelectEmployeeForDeleteAction(employee, selectedItemToDeleteDelegate, showDeleteDialogDelegate)
        }
        EmployeeCard(employee, cardAccessLevel, navigateToUserAction, selectEmployeeForMoveAction,
            navigateToAttachmentsAction, navigateToEmployeeViewAction, navigateToEmployeeEditAction,
            selectEmployeeForDeleteAction)
    }
}

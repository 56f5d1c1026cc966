package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.ui.components.StandardCard
import java.time.LocalDate

/**
 * Builds the content of an employee list item as a `StandardCard` with a name, a details
 * and an actions slot.
 *
 * ### Parameters
 *
 * @param firstName            First name.
 * @param lastName             Last name.
 * @param employeeID           Employee ID.
 * @param address1             Primary address.
 * @param address2             Secondary address.
 * @param city                 City.
 * @param state                State.
 * @param zip                  ZIP code.
 * @param email                Email address.
 * @param birthdate            Birthdate.
 * @param ssn                  SSN.
 * @param notes                Free-form notes.
 * @param dateAdded            Onboarding date.
 * @param employeeState        Holds [EmployeesModel]. Pass to [EmployeeDetailsColumn].
 * @param navController        For navigation on Edit.
 * @param selectedItemToDelete Receives the employee marked for Delete.
 * @param showDeleteDialog     Flag toggled by Delete.
 */
class EmployeeItemContent (
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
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
    private val employeeState: State<EmployeesModel?>,
    private val navController: NavController,
    private val selectedItemToDelete: MutableState<EmployeesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    /**
     * Takes the LazyItemScope, so it is called inside a lazy list item block, written as
     * `EmployeeItemContent(...)(this)`. The same pattern builds each child below: construct the
     * content, then invoke it with the slot's scope.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // Each slot gets only the state it uses. The name slot gets the two name states, and
        // actions gets navigation and the delete states. Both details and actions receive
        // employeeState.
        StandardCard(
            nameContent = { EmployeeNameHeader(firstName, lastName)() },

            detailsContent = {
                EmployeeDetailsColumn(
                    employeeID = employeeID,
                    address1 = address1,
                    address2 = address2,
                    city = city,
                    state = state,
                    zip = zip,
                    email = email,
                    birthdate = birthdate,
                    ssn = ssn,
                    notes = notes,
                    dateAdded = dateAdded,
                    employee = employeeState
                )(this)
            },

            actionsContent = {
                EmployeeActions(
                    navController = navController,
                    employeeID    = employeeID,
                    employee = employeeState,
                    selectedItemToDelete = selectedItemToDelete,
                    showDeleteDialog = showDeleteDialog
                )(this)
            }
        )
    }
}

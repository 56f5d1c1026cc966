package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.models.EmployeesModel
import kotlin.jvm.internal.Ref

/**
 * Content of one employee row: an employee card wired to its navigation, move and delete actions.
 */
@Suppress("unused", "FunctionName", "UNCHECKED_CAST")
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
) : Function4<LazyItemScope, @ParameterName(name = "index") Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark the parameters whose change state the caller did not provide
        var dirty = changed
        // Bits 0x6 hold the state of scope; when the caller left them empty, it is compared now:
        // 0x4 changed, 0x2 same.
        if (changed and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        // Bits 0x30 do the same for index: 0x20 changed, 0x10 same.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The body runs unless dirty under mask 0x93 equals 0x92, which includes scope same (0x2)
        // and index same (0x10); the lowest bit is passed as the force flag.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            if (isTraceInProgress())
                traceEventStart(802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")

            // Throws ClassCastException if items holds anything other than EmployeesModel at this
            // index.
            val employee = items[index] as EmployeesModel
            composer.startReplaceGroup(1683168622)
            // A fresh holder is made on every run and shared by the four navigation actions, which
            // are also rebuilt each run and so always carry this row's ID.
            val employeeID = Ref.ObjectRef<String>()
            employeeID.element = employee.employeeID
            val cardAccessLevel = accessLevel
            val navigateToUserAction_rememberedNavigateToUserAction = NavigateToUserAction(navController, employeeID)
            composer.startReplaceGroup(-915526156)
            // The move callback captures employee, so it is rebuilt only when a different instance
            // reaches this row, or when nothing is stored yet.
            val moveEmployeeChanged = composer.changedInstance(employee)
            var selectEmployeeForMoveCallback_rememberedSelectEmployeeForMoveAction = composer.rememberedValue()
            if (moveEmployeeChanged || selectEmployeeForMoveCallback_rememberedSelectEmployeeForMoveAction == Composer.Empty) {
                selectEmployeeForMoveCallback_rememberedSelectEmployeeForMoveAction =
                    SelectEmployeeForMoveAction(employee, selectedItemToMoveDelegate, firstNameDelegate,
                        lastNameDelegate, showMoveDialogDelegate)
                composer.updateRememberedValue(selectEmployeeForMoveCallback_rememberedSelectEmployeeForMoveAction)
            }
            composer.endReplaceGroup()
            val navigateToAttachmentsAction_rememberedNavigateToAttachmentsAction =
                NavigateToAttachmentsAction(navController, employeeID)
            val navigateToEmployeeViewAction_rememberedNavigateToEmployeeViewAction =
                NavigateToEmployeeViewAction(navController, employeeID)
            val navigateToEmployeeEditAction_rememberedNavigateToEmployeeEditAction =
                NavigateToEmployeeEditAction(navController, employeeID)
            composer.startReplaceGroup(-915505860)
            // The delete callback has its own group and remembered slot, so it is cached apart
            // from the move callback.
            val deleteEmployeeChanged = composer.changedInstance(employee)
            var selectEmployeeForDeleteCallback_rememberedSelectEmployeeForDeleteAction = composer.rememberedValue()
            if (deleteEmployeeChanged || selectEmployeeForDeleteCallback_rememberedSelectEmployeeForDeleteAction == Composer.Empty) {
                selectEmployeeForDeleteCallback_rememberedSelectEmployeeForDeleteAction =
                    SelectEmployeeForDeleteAction(employee, selectedItemToDeleteDelegate, showDeleteDialogDelegate)
                composer.updateRememberedValue(selectEmployeeForDeleteCallback_rememberedSelectEmployeeForDeleteAction)
            }
            composer.endReplaceGroup()
            // The remembered callbacks come back as Any?, hence the casts to () -> Unit.
            EmployeeCard(employee, cardAccessLevel, navigateToUserAction_rememberedNavigateToUserAction,
                selectEmployeeForMoveCallback_rememberedSelectEmployeeForMoveAction as () -> Unit,
                navigateToAttachmentsAction_rememberedNavigateToAttachmentsAction,
                navigateToEmployeeViewAction_rememberedNavigateToEmployeeViewAction,
                navigateToEmployeeEditAction_rememberedNavigateToEmployeeEditAction,
                selectEmployeeForDeleteCallback_rememberedSelectEmployeeForDeleteAction as () -> Unit, composer, 0)
            // Closes the group opened before employeeID; the two calls must stay paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}

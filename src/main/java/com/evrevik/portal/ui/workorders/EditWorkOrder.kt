/*
 * Loads the order for woID, copies it into the view model's form state, and keeps the form on
 * screen only while the loaded order has that same id; until then a spinner or the error text
 * shows instead. The fields read from workOrderUiState and write back through the view model's
 * update functions. Save runs validateWorkOrder, which reports each field's message into a map
 * keyed by field name. Only a valid form is turned into a WorkOrdersModel and sent, and both
 * outcomes reset the saving flag and raise a toast. TextField at the end wraps
 * FloatingLabeledTextField so that every plain field shows its error the same way.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.constants.ClientType
import com.evrevik.portal.constants.WorkOrderType
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.uistates.WorkOrderUiState
import com.evrevik.portal.validators.validateWorkOrder
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

/**
 * Edits a work order: its type and ticket, the site's client type, name and address, e-mail and
 * notes. The loaded order is copied into the view model's workOrderUiState, which the fields edit,
 * and Save checks it with validateWorkOrder before saving. The status is changed from the list.
 */
@Composable
fun EditWorkOrder(navController: NavController, woID: Int, viewModel: WorkOrderViewModel) {
    val workOrder by viewModel.workOrder.collectAsState()
    val error by viewModel.errorMessage.collectAsState()

    LaunchedEffect(woID) {
        // Keyed on woID, so opening the screen for another order reloads it. Reopening for the
        // same id does not repeat the load while this effect stays in composition.
        viewModel.loadWorkOrder(woID)
    }
    // A newly loaded order replaces the form; one of another id (an earlier screen's) is ignored.
    LaunchedEffect(workOrder) {
        workOrder?.takeIf { it.woID == woID }?.let {
            viewModel.workOrderUiState.value = WorkOrderUiState(
                woID = it.woID, parentID = it.parentID, type = it.type, companyName = it.companyName,
                firstName = it.firstName, lastName = it.lastName, address1 = it.address1,
                address2 = it.address2, city = it.city, state = it.state, zip = it.zip, email = it.email,
                notes = it.notes, sow = it.sow, status = it.status, woType = it.woType, ticket = it.ticket,
                dateCompleted = it.dateCompleted, woTotal = it.woTotal
            )
        }
    }

    when {
        // The branches are checked in order. A matching order wins even when an error message is
        // also set, so a later save error does not replace the form.
        workOrder?.woID == woID -> EditWorkOrderContent(navController, woID, viewModel)
        // Shown only when no order with this id is held. An order from an earlier screen with
        // another id falls through to here or to the spinner.
        error != null -> Text("Error: $error", modifier = Modifier.padding(16.dp))
        else -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}

@Composable
private fun EditWorkOrderContent(navController: NavController, woID: Int, viewModel: WorkOrderViewModel) {
    // No factory is given, so the view model comes from the default factory and is shared with
    // anything else that asks the same owner for a ToastViewModel.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    // Remembered, so one UserPreferences object serves every recomposition of this content.
    val preferences = remember { UserPreferences(context) }
    // As with any viewModel() call, this factory and its service only take effect when the owner
    // holds no UserViewModel yet.
    val userViewModel: UserViewModel =
        viewModel(factory = UserViewModelFactory(RetrofitClient.createService(UserService::class.java), preferences))
    val settingsViewModel: SettingsViewModel =
        viewModel(factory = SettingsViewModelFactory(RetrofitClient.createService(SettingService::class.java)))
    val states by settingsViewModel.states.collectAsState()
    // Read fresh on every composition. The fields and onSave use this snapshot, so each
    // recomposition picks up the newest form values.
    val state = viewModel.workOrderUiState.value

    // Empty until getAccessLevel reports back, so the header options are first computed with ""
    // and recomputed once the level arrives.
    val accessLevel = remember { mutableStateOf("") }
    // Starts on "Edit", the entry for this screen in the header dropdown.
    val headerChoice = remember { mutableStateOf("Edit") }
    val saving = remember { mutableStateOf(false) }
    val errors = remember { mutableStateOf(mapOf<String, String?>()) }
    // Each call returns a writer bound to one key. setter("zip")("Required") turns the map into
    // {"zip" to "Required"}. A null message keeps the key but maps it to null, which the fields
    // read as no error.
    fun setter(field: String): (String?) -> Unit = { msg -> errors.value = errors.value + (field to msg) }

    // Keyed on Unit, so the access level and the state list are requested once per entry into
    // composition.
    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { accessLevel.value = it }
        settingsViewModel.loadStates()
    }

    // Value and label are the same text, so the stored woType is the constant itself. The ""
    // placeholder stands for no choice.
    val typeOptions = listOf("" to "Choose...", WorkOrderType.SERVICE_TICKET to WorkOrderType.SERVICE_TICKET,
        WorkOrderType.PROJECT to WorkOrderType.PROJECT)
    val clientTypeOptions = listOf("" to "Choose...", ClientType.BUSINESS to ClientType.BUSINESS,
        ClientType.INDIVIDUAL to ClientType.INDIVIDUAL)
    // The value is the state code and the label is the state name, so state.state holds a code.
    // Until loadStates delivers, only the placeholder is offered.
    val stateOptions = listOf("" to "Choose...") + states.map { it.stateCode to it.stateName }

    // Rebuilt on each composition, so it validates the latest snapshot. Null e-mail and name
    // fields are passed to validation as "".
    val onSave = {
        val valid = validateWorkOrder(
            woType = state.woType, email = state.email ?: "", clientType = state.type,
            companyName = state.companyName ?: "", firstName = state.firstName ?: "", lastName = state.lastName ?: "",
            address1 = state.address1, city = state.city, state = state.state, zip = state.zip, status = state.status,
            woTypeErrorSetter = setter("woType"), emailErrorSetter = setter("email"),
            clientTypeErrorSetter = setter("type"), companyNameErrorSetter = setter("companyName"),
            firstNameErrorSetter = setter("firstName"), lastNameErrorSetter = setter("lastName"),
            addressErrorSetter = setter("address1"), cityErrorSetter = setter("city"),
            stateErrorSetter = setter("state"), zipErrorSetter = setter("zip"), statusErrorSetter = setter("status")
        )
        if (valid) {
            // Set only when validation passes. An invalid form leaves saving as it was and sends
            // nothing.
            saving.value = true
            // Only the name fields of the chosen client type are kept.
            val business = state.type == ClientType.BUSINESS
            // With a BUSINESS client the first and last names go out as "". With any other client
            // type the company name goes out as "". For example, an INDIVIDUAL form that still
            // holds a company name "Acme" sends companyName "".
            val model = WorkOrdersModel(
                woID = woID, parentID = state.parentID, type = state.type,
                companyName = if (business) state.companyName else "",
                firstName = if (business) "" else state.firstName, lastName = if (business) "" else state.lastName,
                address1 = state.address1, address2 = state.address2, city = state.city, state = state.state,
                zip = state.zip, email = state.email, notes = state.notes, status = state.status,
                woType = state.woType, ticket = state.ticket, dateAdded = state.dateAdded,
                dateCompleted = state.dateCompleted, woTotal = state.woTotal, paid = state.paid, sow = state.sow,
                emailCopy = state.emailCopy, lines = null, payments = null
            )
            // Both callbacks clear saving before the toast, so the button leaves its loading state
            // whether the save succeeds or fails.
            viewModel.saveWorkOrder(model,
                onSuccess = { message ->
                    saving.value = false
                    toastViewModel.showToast(message, ToastType.Success)
                },
                onError = { message ->
                    saving.value = false
                    toastViewModel.showToast(message, ToastType.Error)
                }
            )
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // onOptionSelected writes the chosen label into headerChoice itself. Choosing "Edit" still
        // navigates, to the edit route for this same id.
        HeaderDropdown(
            selectedView = headerChoice.value,
            options = getWorkOrderViewOptions(accessLevel.value, state.status, state.woType),
            getDisplayName = { it },
            onViewSelected = { option -> onOptionSelected(woID, headerChoice, navController, option) },
            modifier = Modifier.fillMaxWidth()
        )
        // The padding comes after verticalScroll, so it applies to the scrolled content and
        // scrolls along with the card.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            StandardCard(
                header = { Text("Edit Work Order #$woID") },
                content = {
                    val gap = Modifier.height(12.dp)
                    FloatingLabeledDropDown(value = state.woType, onValueChange = { viewModel.updateWoType(it) },
                        label = "Work Order Type", options = typeOptions,
                        isError = errors.value["woType"] != null, errorMessage = errors.value["woType"])
                    Spacer(gap)
                    FloatingLabeledTextField(value = state.ticket ?: "", onValueChange = { viewModel.updateTicket(it) },
                        label = "Ticket #")
                    Spacer(gap)
                    FloatingLabeledDropDown(value = state.type, onValueChange = { viewModel.updateType(it) },
                        label = "Client Type", options = clientTypeOptions,
                        isError = errors.value["type"] != null, errorMessage = errors.value["type"])
                    Spacer(gap)
                    if (state.type == ClientType.BUSINESS) {
                        // Only BUSINESS shows the company name. Every other client type, including
                        // the blank placeholder, shows the first and last name fields instead.
                        TextField(state.companyName, "Company Name", errors.value["companyName"]) { viewModel.updateCompanyName(it) }
                    } else {
                        TextField(state.firstName, "First Name", errors.value["firstName"]) { viewModel.updateFirstName(it) }
                        Spacer(gap)
                        TextField(state.lastName, "Last Name", errors.value["lastName"]) { viewModel.updateLastName(it) }
                    }
                    Spacer(gap)
                    TextField(state.address1, "Address", errors.value["address1"]) { viewModel.updateAddress1(it) }
                    Spacer(gap)
                    TextField(state.address2, "Address 2", null) { viewModel.updateAddress2(it) }
                    Spacer(gap)
                    TextField(state.city, "City", errors.value["city"]) { viewModel.updateCity(it) }
                    Spacer(gap)
                    FloatingLabeledDropDown(value = state.state, onValueChange = { viewModel.updateState(it) },
                        label = "State", options = stateOptions,
                        isError = errors.value["state"] != null, errorMessage = errors.value["state"])
                    Spacer(gap)
                    TextField(state.zip, "Zip", errors.value["zip"]) { viewModel.updateZip(it) }
                    Spacer(gap)
                    TextField(state.email, "Email", errors.value["email"]) { viewModel.updateEmail(it) }
                    Spacer(gap)
                    FloatingLabeledTextField(value = state.notes ?: "", onValueChange = { viewModel.updateNotes(it) },
                        label = "Notes", minLines = 4)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Unlike the text fields, this value is not checked by validateWorkOrder;
                        // it is sent as emailCopy.
                        Checkbox(checked = state.emailCopy, onCheckedChange = { viewModel.updateEmailCopy(it) })
                        Text("Email a copy")
                    }
                    errors.value["status"]?.let { Text(it, color = Color.Red) }
                },
                footer = {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // The button shows "Saving..." while saving is true. A failed validation
                        // leaves it showing "Save Work Order".
                        PrimarySubmitButton(onClick = onSave, isLoading = saving.value, text = "Save Work Order",
                            loadingText = "Saving...")
                    }
                }
            )
        }
    }

    // Emitted after the Column, so toasts compose last and draw over the form.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

/** A text field of the form, its error shown under it while there is one. */
@Composable
private fun TextField(value: String?, label: String, error: String?, onValueChange: (String) -> Unit) =
    FloatingLabeledTextField(value = value ?: "", onValueChange = onValueChange, label = label,
        placeholder = "Enter ${label.lowercase()}", isError = error != null, supportingText = error)

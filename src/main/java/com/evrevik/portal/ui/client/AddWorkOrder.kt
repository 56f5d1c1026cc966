/*
 * Builds the screen for adding a work order to a client. rememberJobSite loads the client and,
 * unless locationID is "0", one of its locations, and yields a JobSite only once the loaded
 * records match the requested IDs. AddWorkOrder shows a spinner until then, seeds the view model's
 * WorkOrderUiState from the site, and renders the form. JobSiteFields and SiteTextField draw the
 * name and address fields: every edit goes through one callback keyed by field name, and each
 * field reads its error from the same SnapshotStateMap that validateWorkOrder fills on submit. A
 * valid form becomes a WorkOrdersModel sent through addWorkOrder, whose callbacks show a toast
 * and, on success, navigate to the client's work orders.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.constants.WorkOrderType
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.provideSettingsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getWorkOrderStatusOptions
import com.evrevik.portal.uistates.WorkOrderUiState
import com.evrevik.portal.validators.validateWorkOrder
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

/**
 * New work order for a client. The form starts from the chosen location's name and address, or
 * from the client's own when locationID is "0"; validateWorkOrder checks it before it is sent, and
 * a saved work order leads to the client's work orders.
 */
@Composable
fun AddWorkOrder(
    navController: NavController,
    clientID: String,
    locationID: String,
    workOrderViewModel: WorkOrderViewModel,
    clientViewModel: ClientsViewModel,
    locationsViewModel: ClientLocationsViewModel
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so toasts queued
    // from the callbacks below reach the ToastHost at the end of this function.
    val toastViewModel: ToastViewModel = viewModel()
    val userViewModel = provideUserViewModel()
    val stateOptions = rememberStateOptions()
    // Stays empty until getAccessLevel calls back, so the Status dropdown's first options are the
    // ones getWorkOrderStatusOptions gives for an empty access level.
    var accessLevel by remember { mutableStateOf("") }
    val site = rememberJobSite(clientID, locationID, clientViewModel, locationsViewModel)
    // Read on each composition; the lambdas below capture this snapshot, so the Status handler and
    // the submit handler see the state as of the last recomposition.
    val state = workOrderViewModel.workOrderUiState.value
    // Keys are field names such as "zip" or "woType"; a null value means no error. JobSiteFields
    // reads it, and the setter lambdas passed to validateWorkOrder write it.
    val errors = remember { mutableStateMapOf<String, String?>() }
    // Guards against a second submit while a save is in flight, and drives the button's loading
    // text.
    var saving by remember { mutableStateOf(false) }

    // Keyed on Unit, so the access level is requested once each time this screen enters
    // composition.
    LaunchedEffect(Unit) { userViewModel.getAccessLevel { accessLevel = it } }

    // The form is filled once, when the site has loaded.
    LaunchedEffect(site) {
        // JobSite is a data class, so the key compares by value: the effect reruns only when the
        // site's contents change, for example from null to loaded. Each run replaces the whole UI
        // state, and fields not passed here take whatever defaults WorkOrderUiState's constructor
        // has.
        site?.let {
            workOrderViewModel.workOrderUiState.value = WorkOrderUiState(
                parentID = clientID, type = it.type, companyName = it.companyName, firstName = it.firstName,
                lastName = it.lastName, address1 = it.address1, address2 = it.address2, city = it.city,
                state = it.state, zip = it.zip, email = it.email, status = "Open"
            )
        }
    }

    // Both effects above are registered before this return, so loading continues while only the
    // spinner shows; the ToastHost at the end is not drawn during this phase.
    if (site == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        StandardCard(
            title = { Text("New Work Order for ${site.name}", fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The field name coming from JobSiteFields selects the matching updater; a
                    // name not listed in the when does nothing.
                    JobSiteFields(
                        state.type, state.companyName, state.firstName, state.lastName, state.address1, state.address2,
                        state.city, state.state, state.zip, state.email, stateOptions, errors
                    ) { field, value ->
                        when (field) {
                            "type" -> workOrderViewModel.updateType(value)
                            "companyName" -> workOrderViewModel.updateCompanyName(value)
                            "firstName" -> workOrderViewModel.updateFirstName(value)
                            "lastName" -> workOrderViewModel.updateLastName(value)
                            "address1" -> workOrderViewModel.updateAddress1(value)
                            "address2" -> workOrderViewModel.updateAddress2(value)
                            "city" -> workOrderViewModel.updateCity(value)
                            "state" -> workOrderViewModel.updateState(value)
                            "zip" -> workOrderViewModel.updateZip(value)
                            "email" -> workOrderViewModel.updateEmail(value)
                        }
                    }
                    // The empty string is the "Choose..." placeholder, so an untouched dropdown
                    // submits an empty woType.
                    FloatingLabeledDropDown(
                        value = state.woType,
                        onValueChange = { workOrderViewModel.updateWoType(it) },
                        label = "Work Order Type",
                        options = listOf(
                            "" to "Choose...",
                            WorkOrderType.SERVICE_TICKET to WorkOrderType.SERVICE_TICKET,
                            WorkOrderType.PROJECT to WorkOrderType.PROJECT
                        ),
                        isError = errors["woType"] != null,
                        errorMessage = errors["woType"]
                    )
                    // Unlike the other fields, status is set by copying the captured state with a
                    // new status and assigning the whole state back.
                    FloatingLabeledDropDown(
                        value = state.status,
                        onValueChange = { workOrderViewModel.workOrderUiState.value = state.copy(status = it) },
                        label = "Status",
                        options = getWorkOrderStatusOptions(accessLevel),
                        isError = errors["status"] != null,
                        errorMessage = errors["status"]
                    )
                    // Ticket and notes are nullable and not validated; null is shown as an empty
                    // field.
                    FloatingLabeledTextField(
                        value = state.ticket ?: "",
                        onValueChange = { workOrderViewModel.updateTicket(it) },
                        label = "Ticket #"
                    )
                    FloatingLabeledTextField(
                        value = state.notes ?: "",
                        onValueChange = { workOrderViewModel.updateNotes(it) },
                        label = "Notes",
                        maxLines = 10
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = state.emailCopy, onCheckedChange = { workOrderViewModel.updateEmailCopy(it) })
                        Text("Email a copy to the client")
                    }
                }
            },
            footer = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Validation runs on every click, even while saving, so each setter refreshes
                    // its field's error. address2, ticket and notes are not checked.
                    PrimarySubmitButton(
                        onClick = {
                            val valid = validateWorkOrder(
                                state.woType, state.email ?: "", state.type, state.companyName ?: "", state.firstName ?: "",
                                state.lastName ?: "", state.address1, state.city, state.state, state.zip, state.status,
                                { errors["woType"] = it }, { errors["email"] = it }, { errors["type"] = it },
                                { errors["companyName"] = it }, { errors["firstName"] = it }, { errors["lastName"] = it },
                                { errors["address1"] = it }, { errors["city"] = it }, { errors["state"] = it },
                                { errors["zip"] = it }, { errors["status"] = it }
                            )
                            if (valid && !saving) {
                                // Set before the request; both callbacks reset it so the button
                                // becomes usable again.
                                saving = true
                                // The arguments are positional: 0 comes first and clientID second,
                                // and the rest follow WorkOrdersModel's constructor order. Because
                                // many neighbouring parameters are String?, a change to that order
                                // would shift values without a compile error.
                                workOrderViewModel.addWorkOrder(
                                    WorkOrdersModel(
                                        0, clientID, state.type, state.companyName, state.firstName, state.lastName,
                                        state.address1, state.address2, state.city, state.state, state.zip, state.email,
                                        state.notes, state.status, state.woType, state.ticket, null, null, null, false,
                                        null, state.emailCopy, null, null
                                    ),
                                    onSuccess = { message ->
                                        saving = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.clientWorkOrders(clientID)) {
                                            // If the client's work-orders route is already on the
                                            // back stack, that entry and everything above it, this
                                            // form included, are popped before the new copy is
                                            // pushed, so Back does not return to the saved form.
                                            // If it is not on the stack, nothing is popped.
                                            popUpTo(RouteBuilder.clientWorkOrders(clientID)) { inclusive = true }
                                        }
                                    },
                                    onError = { message ->
                                        saving = false
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = saving,
                        text = "Add Work Order",
                        loadingText = "Saving..."
                    )
                }
            }
        )
    }
    // Drawn after the form, and only once the site has loaded, because of the early return above.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

/**
 * Who and where a new work order or quote is for: a location of the client, or the client itself.
 */
internal data class JobSite(
    val name: String, val type: String, val companyName: String?, val firstName: String?, val lastName: String?,
    val address1: String, val address2: String?, val city: String, val state: String, val zip: String, val email: String?
)

/**
 * Loads the client and, unless locationID is "0", the location; gives the site once both are in
 * (the location's name and address with the client's e-mail), null until then.
 */
@Composable
internal fun rememberJobSite(
    clientID: String,
    locationID: String,
    clientViewModel: ClientsViewModel,
    locationsViewModel: ClientLocationsViewModel
): JobSite? {
    /**
     * Collected from the view model's flow, so a client fetched earlier for another screen may
     * show up first; the ID check below filters it out.
     */
    val client by clientViewModel.client.collectAsState()
    /**
     * Read through .value, so this composable recomposes when the view model replaces the current
     * location.
     */
    val location = locationsViewModel.currentLocation.value
    /**
     * "0" means the work order is for the client's own address rather than one of its locations.
     */
    val withLocation = locationID != "0"
    LaunchedEffect(clientID, locationID) {
        clientViewModel.getClient(clientID)
        // A locationID that is not an integer loads nothing. Since no location can then pass the
        // check below, the function keeps returning null and the caller keeps showing its spinner.
        if (withLocation) locationID.toIntOrNull()?.let { locationsViewModel.getLocation(it) }
    }
    /**
     * A client whose ID differs from the requested one counts as not loaded, so null is returned
     * until the right one arrives.
     */
    val c: ClientsModel = client?.takeIf { it.clientID == clientID } ?: return null
    if (!withLocation) {
        // The display name comes from PublicFunctions.displayClientName, built from company, first
        // and last name.
        return JobSite(
            PublicFunctions.displayClientName(c.companyName, c.firstName, c.lastName), c.type, c.companyName,
            c.firstName, c.lastName, c.address1, c.address2, c.city, c.state, c.zip, c.email
        )
    }
    /**
     * The comparison is on strings, so the ID must be in plain decimal form: "012" loads location
     * 12, but "12" does not equal "012", so the site stays null.
     */
    val l: LocationsModel = location?.takeIf { it.locationID.toString() == locationID } ?: return null
    /**
     * Name and address come from the location, but the e-mail comes from the client, c.email.
     */
    return JobSite(
        PublicFunctions.displayClientName(l.companyName, l.firstName, l.lastName), l.type, l.companyName,
        l.firstName, l.lastName, l.address1, l.address2, l.city, l.state, l.zip, c.email
    )
}

/**
 * The states for the State dropdown, "Choose..." first.
 */
@Composable
internal fun rememberStateOptions(): List<Pair<String, String>> {
    // The settings view model is shared through the provider, so the states list may already be
    // filled from an earlier screen.
    val settingsViewModel = provideSettingsViewModel()
    val states by settingsViewModel.states.collectAsState()
    // loadStates is called each time this enters composition; until it delivers, the list holds
    // only the placeholder.
    LaunchedEffect(Unit) { settingsViewModel.loadStates() }
    // The stored value is the state code and the label is the state name, so the form's state
    // field holds codes. The empty-string entry is the "Choose..." placeholder.
    return listOf("" to "Choose...") + states.map { it.stateCode to it.stateName }
}

/**
 * The name, address and e-mail fields of a new work order or quote. Business sites take a company
 * name, others a first and last name; each edit goes to onChange with the field's name, and each
 * field shows the error stored under that name.
 */
@Composable
internal fun JobSiteFields(
    type: String, companyName: String?, firstName: String?, lastName: String?, address1: String, address2: String?,
    city: String, state: String, zip: String, email: String?,
    stateOptions: List<Pair<String, String>>,
    errors: SnapshotStateMap<String, String?>,
    onChange: (field: String, value: String) -> Unit
) {
    // The type values must match "Business" exactly for the company-name branch below to be taken.
    FloatingLabeledDropDown(
        value = type,
        onValueChange = { onChange("type", it) },
        label = "Type",
        options = listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual"),
        isError = errors["type"] != null,
        errorMessage = errors["type"]
    )
    // Any other type, including the empty placeholder and "Individual", shows first and last name.
    // Hidden fields are not cleared, so their values stay in the state and are still submitted.
    if (type == "Business") {
        SiteTextField("companyName", "Company Name", companyName, errors, onChange)
    } else {
        SiteTextField("firstName", "First Name", firstName, errors, onChange)
        SiteTextField("lastName", "Last Name", lastName, errors, onChange)
    }
    SiteTextField("address1", "Address", address1, errors, onChange)
    SiteTextField("address2", "Suite/Apartment/Etc", address2, errors, onChange)
    SiteTextField("city", "City", city, errors, onChange)
    // The options come from rememberStateOptions, so a chosen state is stored as its code.
    FloatingLabeledDropDown(
        value = state,
        onValueChange = { onChange("state", it) },
        label = "State",
        options = stateOptions,
        isError = errors["state"] != null,
        errorMessage = errors["state"]
    )
    // Zip is a plain text field; any format rule is left to the validator.
    SiteTextField("zip", "Zip Code", zip, errors, onChange)
    SiteTextField("email", "Email", email, errors, onChange)
}

/**
 * One text field whose key is used both for the change callback and for the error lookup, so the
 * key must match the name the validator's setter writes into errors. Null is shown as an empty
 * string.
 */
@Composable
private fun SiteTextField(
    field: String,
    label: String,
    value: String?,
    errors: SnapshotStateMap<String, String?>,
    onChange: (field: String, value: String) -> Unit
) {
    FloatingLabeledTextField(
        value = value ?: "",
        onValueChange = { onChange(field, it) },
        label = label,
        isError = errors[field] != null,
        errorMessage = errors[field]
    )
}

package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.uistates.EmployeeUiState
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateDoubleText
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * The employee form shared by AddEmployee and EditEmployee. The values live in the view model's
 * employeeUiState and change through its update* calls; the pay rate is typed as text and reaches
 * the state only when it reads as a number. errors is keyed by the server's field names, so field
 * errors from a save land on the same fields as the form's own checks.
 */
@Composable
internal fun EmployeeFormFields(
    model: EmployeesViewModel,
    payRateText: MutableState<String>,
    errors: Map<String, String>
) {
    val state = model.employeeUiState.value
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(RetrofitClient.createService(SettingService::class.java))
    )
    val stateList by settingsViewModel.states.collectAsState()
    LaunchedEffect(Unit) { settingsViewModel.loadStates() }
    // The blank "Choose..." entry stays first; choosing it fails the State check.
    val stateOptions = listOf<Pair<String?, String?>>("" to "Choose...") + stateList.map { it.stateCode to it.stateName }

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        FloatingLabeledTextField(value = state.firstName, onValueChange = { model.updateFirstName(it) }, label = "First Name",
            placeholder = "First Name", isError = "firstName" in errors, errorMessage = errors["firstName"])
        FloatingLabeledTextField(value = state.lastName, onValueChange = { model.updateLastName(it) }, label = "Last Name",
            placeholder = "Last Name", isError = "lastName" in errors, errorMessage = errors["lastName"])
        FloatingLabeledTextField(value = state.email, onValueChange = { model.updateEmail(it) }, label = "Email",
            placeholder = "Email Address", isError = "email" in errors, errorMessage = errors["email"])
        FloatingLabeledTextField(value = state.address1, onValueChange = { model.updateAddress1(it) }, label = "Address 1",
            placeholder = "Address 1", isError = "address1" in errors, errorMessage = errors["address1"])
        FloatingLabeledTextField(value = state.address2.orEmpty(), onValueChange = { model.updateAddress2(it) },
            label = "Address 2", placeholder = "Address 2")
        FloatingLabeledTextField(value = state.city, onValueChange = { model.updateCity(it) }, label = "City",
            placeholder = "City", isError = "city" in errors, errorMessage = errors["city"])
        FloatingLabeledDropDown(value = state.state, onValueChange = { model.updateState(it) }, label = "State",
            options = stateOptions, isError = "state" in errors, errorMessage = errors["state"])
        FloatingLabeledTextField(value = state.zip, onValueChange = { model.updateZip(it) }, label = "Zip",
            placeholder = "Zip Code", isError = "zip" in errors, errorMessage = errors["zip"])
        FloatingLabeledDatePicker(value = state.birthdate, onValueChange = { model.updateBirthdate(it) }, label = "Birthdate",
            isError = "birthdate" in errors, errorMessage = errors["birthdate"])
        FloatingLabeledTextField(value = state.ssn, onValueChange = { model.updateSSN(it) }, label = "SSN",
            placeholder = "SSN", isError = "ssn" in errors, errorMessage = errors["ssn"])
        FloatingLabeledTextField(value = payRateText.value, label = "Pay Rate", placeholder = "0.00",
            onValueChange = { text -> payRateText.value = text; text.trim().toDoubleOrNull()?.let { model.updatePayRate(it) } },
            isError = "payRate" in errors, errorMessage = errors["payRate"])
        FloatingLabeledTextField(value = state.notes.orEmpty(), onValueChange = { model.updateNotes(it) }, label = "Notes",
            placeholder = "Notes", minLines = 3)
    }
}

/**
 * Runs every check before filling errors, so each invalid field shows its message at once; a valid
 * field's old message is cleared. Returns whether the form may be sent.
 */
internal fun validateEmployeeForm(state: EmployeeUiState, payRateText: String, errors: SnapshotStateMap<String, String>): Boolean {
    val results = listOf(
        "firstName" to validateRequiredField(state.firstName, "First name is required"),
        "lastName" to validateRequiredField(state.lastName, "Last name is required"),
        "email" to validateEmail(state.email),
        "address1" to validateRequiredField(state.address1, "Address is required"),
        "city" to validateRequiredField(state.city, "City is required"),
        "state" to validateRequiredField(state.state, "State is required"),
        "zip" to validateZipCode(state.zip),
        "birthdate" to validateDate(state.birthdate, "Birthdate is required"),
        "payRate" to validateDoubleText(payRateText, "Enter a valid pay rate", "Pay rate is required", "Pay rate cannot be negative")
    )
    errors.clear()
    results.forEach { (field, result) -> result.errorMessage?.let { errors[field] = it } }
    return results.all { it.second.isValid }
}

/**
 * The model sent to AddEmployee / SaveEmployee. The form has no phone rows, so phones stay empty;
 * dateAdded and companyName are the stored employee's (blank and null for a new one).
 */
internal fun EmployeeUiState.toModel(dateAdded: String, companyName: String?): EmployeesModel = EmployeesModel(
    employeeID = employeeID, companyName = companyName, firstName = firstName, lastName = lastName,
    address1 = address1, address2 = address2, city = city, state = state, zip = zip, email = email, notes = notes,
    isEmployee = isEmployee, birthdate = birthdate, ssn = ssn, dateAdded = dateAdded, payRate = payRate,
    phoneType = phoneType, phoneName = phoneName, customName = customName, phoneExtension = phoneExtension
)

/*
 * Renders the right-aligned submit button of an add-location form. On tap it validates the current
 * LocationUiState, writes one error message or null into each field's error state, and stops if
 * any check fails. When all checks pass, it sets the shared adding flag and sends the values
 * through addLocation, with the name fields of the other type sent empty. It then waits for one of
 * two callbacks: success clears the unused name fields in the view model, shows a success toast
 * and navigates to the client's locations list, while error shows an error toast. Both callbacks
 * reset the adding flag that drives the button's loading state.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.uistates.LocationUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Every MutableState parameter is supplied from outside and written by the click handler, so
 * whoever reads those states sees each validation and submit result. The class holds no state of
 * its own beyond these references.
 */
internal class AddLocationColumnContent(
    private val locationState: LocationUiState,
    private val viewModel: ClientLocationsViewModel,
    private val clientId: String,
    private val toastViewModel: ToastViewModel,
    private val navController: NavController,
    private val typeErrorState: MutableState<String?>,
    private val companyNameErrorState: MutableState<String?>,
    private val firstNameErrorState: MutableState<String?>,
    private val lastNameErrorState: MutableState<String?>,
    private val addressErrorState: MutableState<String?>,
    private val cityErrorState: MutableState<String?>,
    private val stateErrorState: MutableState<String?>,
    private val zipErrorState: MutableState<String?>,
    private val addingState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Arrangement.End pushes the single button to the right edge of the full-width row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Every tap re-validates from scratch. A key whose check was not added, such as
            // companyName when the type is Individual, makes find return null. That null clears
            // any error left over from an earlier type choice.
            PrimarySubmitButton(
                onClick = {
                    // Validate all fields at once
                    val validations = mutableListOf<Pair<String, com.evrevik.portal.utils.ValidationResult>>()

                    // Type is always required
                    validations.add("type" to validateRequiredField(locationState.type, "Select a type"))

                    // Type-specific validations
                    if (locationState.type == "Business") {
                        // A null company name is validated as an empty string, so
                        // validateRequiredField reports it as missing instead of skipping it.
                        validations.add("companyName" to validateRequiredField(locationState.companyName ?: "", "Company name is required"))
                    }
                    if (locationState.type == "Individual") {
                        // Example: for an Individual with a blank city, the list holds seven
                        // entries: type, firstName, lastName, address, city, state and zip. Only
                        // city fails, so cityErrorState gets its message, companyNameErrorState
                        // becomes null, and the any check returns before addingState is set or any
                        // request is sent.
                        validations.add("firstName" to validateRequiredField(locationState.firstName ?: "", "First name is required"))
                        validations.add("lastName" to validateRequiredField(locationState.lastName ?: "", "Last name is required"))
                    }

                    // Common required fields
                    validations.add("address" to validateRequiredField(locationState.address1, "Address is required"))
                    validations.add("city" to validateRequiredField(locationState.city, "City is required"))
                    validations.add("state" to validateRequiredField(locationState.state, "Select a state"))
                    validations.add("zip" to validateRequiredField(locationState.zip, "Zip Code is required"))

                    // Set error messages
                    typeErrorState.value = validations.find { it.first == "type" }?.second?.errorMessage
                    companyNameErrorState.value = validations.find { it.first == "companyName" }?.second?.errorMessage
                    firstNameErrorState.value = validations.find { it.first == "firstName" }?.second?.errorMessage
                    lastNameErrorState.value = validations.find { it.first == "lastName" }?.second?.errorMessage
                    addressErrorState.value = validations.find { it.first == "address" }?.second?.errorMessage
                    cityErrorState.value = validations.find { it.first == "city" }?.second?.errorMessage
                    stateErrorState.value = validations.find { it.first == "state" }?.second?.errorMessage
                    zipErrorState.value = validations.find { it.first == "zip" }?.second?.errorMessage

                    // Only proceed if all validations pass
                    if (validations.any { !it.second.isValid }) return@PrimarySubmitButton

                    addingState.value = true
                    // Name fields that don't apply to the chosen type are sent empty
                    val locationType = locationState.type
                    val companyName = if (locationState.type == "Business") locationState.companyName ?: "" else ""
                    val firstName = if (locationState.type == "Individual") locationState.firstName ?: "" else ""
                    val lastName = if (locationState.type == "Individual") locationState.lastName ?: "" else ""
                    val address1 = locationState.address1
                    val address2 = locationState.address2 ?: ""
                    val city = locationState.city
                    val state = locationState.state
                    val zip = locationState.zip
                    val notes = locationState.notes ?: ""

                    addLocation(
                        viewModel = viewModel,
                        parentID = clientId,
                        type = locationType,
                        companyName = companyName,
                        firstName = firstName,
                        lastName = lastName,
                        address1 = address1,
                        address2 = address2,
                        city = city,
                        state = state,
                        zip = zip,
                        notes = notes,
                        onSuccess = { message ->
                            addingState.value = false
                            // Clear the name fields that don't belong to the chosen type
                            if (locationState.type == "Business") {
                                // Resets the fields that were sent empty, so the view model no
                                // longer holds name values that do not match the saved type.
                                viewModel.updateFirstName("")
                                viewModel.updateLastName("")
                            } else {
                                // The else branch runs for every type other than Business, which
                                // includes Individual, so the company name is cleared in that
                                // case.
                                viewModel.updateCompanyName("")
                            }
                            toastViewModel.showToast(message, com.evrevik.portal.ui.components.toast.ToastType.Success)
                            // Navigate back to locations list
                            navController.navigate(RouteBuilder.clientLocations(clientId)) {
                                // Removing the add screen (inclusive) from the back stack means
                                // back from the locations list does not reopen the submitted form.
                                // This route string is built by hand and must match the add
                                // screen's registered route for the pop to find it.
                                popUpTo("addClientLocation/$clientId") { inclusive = true }
                                // Prevents stacking a second copy of the locations list when that
                                // destination is already on top.
                                launchSingleTop = true
                            }
                        },
                        onError = { errorMessage ->
                            addingState.value = false
                            toastViewModel.showToast(errorMessage, com.evrevik.portal.ui.components.toast.ToastType.Error)
                        }
                    )
                },
                isLoading = addingState.value,
                text = "Add Location",
                loadingText = "Adding..."
            )
        }
    }
}

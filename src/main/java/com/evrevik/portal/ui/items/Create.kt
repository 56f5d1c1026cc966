/*
 * Shows a scrollable form for entering a new item's name, description, price and taxable flag, and
 * submits it through ItemsViewModel. Field values live in the view model's itemUiState, and each
 * edit goes back through an update call. Error messages and the in-progress flag are kept as local
 * Compose state. On submit, validators run first; only if all pass does addItem build an
 * ItemsModel and hand it to the view model with success and error callbacks. Those callbacks show
 * a toast and, on success, navigate back to the items list.
 */
package com.evrevik.portal.ui.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateAmount
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * The toasts are drawn by a ToastHost placed after the Column, so they appear over the form.
 */
@Composable
fun AddItem(navController: NavController, viewModel: ItemsViewModel) {
    // Obtained with viewModel(), so it is not passed in by the caller like ItemsViewModel is.
    val toastViewModel: ToastViewModel = viewModel()

    val scrollState = rememberScrollState()

    // Every text field, the switch and the submit handler read this one value, so a submit
    // validates and sends exactly what the fields show.
    val itemUi = viewModel.itemUiState.value

    // Set true just before the add request and reset in both callbacks, so the button leaves its
    // "Adding..." state whether the request succeeds or fails.
    var adding by remember { mutableStateOf(false) }

    // Null means the field has no error. These are assigned only when the button is pressed, so
    // typing a correction does not clear a message until the next submit.
    var nameError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }
    var priceError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
    ) {


        // All input goes through the view model, so this card holds no text state of its own.
        StandardCard(
            title = { Text("Add Item") },
            content = {
                FloatingLabeledTextField(
                    value = itemUi.name,
                    onValueChange = { viewModel.updateName(it) },
                    label = "Name",
                    placeholder = "Enter a name",
                    isError = nameError != null,
                    errorMessage = nameError
                )

                Spacer(modifier = Modifier.height(16.dp))

                FloatingLabeledTextField(
                    value = itemUi.description,
                    onValueChange = { viewModel.updateDescription(it) },
                    label = "Description",
                    placeholder = "Enter a description",
                    isError = descriptionError != null,
                    errorMessage = descriptionError,
                    minLines = 8
                )

                Spacer(modifier = Modifier.height(16.dp))

                FloatingLabeledTextField(
                    value = itemUi.price,
                    onValueChange = { viewModel.updatePrice(it) },
                    label = "Price",
                    placeholder = "0",
                    isError = priceError != null,
                    errorMessage = priceError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    width = 100.dp
                )

                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A plain label beside the switch, with the row spreading them to opposite
                    // edges.
                    Text("Taxable?")
                    Switch(
                        checked = itemUi.taxable, onCheckedChange = { viewModel.updateTaxable(it) })
                }
            },
            footer = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    PrimarySubmitButton(
                        onClick = {
                            // run validators
                            val results = listOf<Pair<String, ValidationResult>>(
                                "name" to
                                        validateRequiredField(
                                            itemUi.name, "Name is required"
                                        ),
                                "description" to
                                        validateRequiredField(
                                            itemUi.description, "Description is required"
                                        ),
                                "price" to validateAmount(itemUi.price.toDoubleOrNull(), "Enter a valid price"),
                            )

                            nameError = results.firstOrNull { it.first == "name" }?.second?.errorMessage
                            descriptionError =
                                results.firstOrNull { it.first == "description" }?.second?.errorMessage
                            priceError = results.firstOrNull { it.first == "price" }?.second?.errorMessage

                            val hasErrors = results.any { !it.second.isValid }

                            if (hasErrors) return@PrimarySubmitButton

                            adding = true

                            addItem(viewModel,
                                itemUi.name,
                                itemUi.description,
                                itemUi.price.toDouble(),
                                itemUi.taxable,
                                onSuccess = {
                                    adding = false

                                    toastViewModel.showToast(
                                        message = it,
                                        type = ToastType.Success
                                    )

                                    navController.navigate(RouteBuilder.items()) {
                                        // Removes the existing items destination and everything
                                        // above it, including this form, so Back from the new list
                                        // does not return to the filled form.
                                        popUpTo(RouteBuilder.items()) { inclusive = true }
                                        // Keeps a second copy of the items screen from being
                                        // stacked if it is already on top.
                                        launchSingleTop = true
                                    }
                                },
                                onError = {
                                    adding = false

                                    toastViewModel.showToast(
                                        message = it,
                                        type = ToastType.Error
                                    )
                                })
                        }, isLoading = adding, label = "Add Item", loadingLabel = "Adding..."
                    )

                }
            },
        )
    }

    // Dismissal is by toast id, so removing one toast leaves the others shown.
    ToastHost(
        toasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}

/**
 * Takes the price already converted to Double, and keeps model construction out of the
 * composable's click lambda.
 */
private fun addItem(
    viewModel: ItemsViewModel,
    name: String,
    description: String,
    price: Double,
    taxable: Boolean,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Builds the model with itemID set to 0 and passes both callbacks unchanged. The view model
    // decides when onSuccess or onError runs and what message string each receives.
    viewModel.addItem(
        ItemsModel(
            itemID = 0,
            name = name,
            description = description,
            price = price,
            taxable = taxable,
        ), onSuccess, onError
    )

}

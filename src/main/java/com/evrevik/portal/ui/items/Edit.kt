/*
 * Shows an edit form for one item and saves changes through ItemsViewModel. EditItem starts
 * loading the item by its numeric id, then shows a spinner, an error text or the form, depending
 * on the view model's loading flag and loaded item. The form reads and writes the view model's
 * itemUiState field by field. On submit it validates the name, description and price, and only
 * when every check passes hands the values to saveItem, which wraps them in an ItemsModel for the
 * view model. Save results come back through callbacks that clear the button's busy state and show
 * a toast.
 */
package com.evrevik.portal.ui.items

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateAmount
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Entry point for editing an item. itemID must be a decimal integer string, because both the load
 * and the form convert it with toInt, which throws NumberFormatException otherwise: "42" works,
 * "abc" fails.
 */
@Composable
fun EditItem(itemID: String, viewModel: ItemsViewModel) {
    val item = viewModel.currentItem.value
    val isLoading by viewModel.loading.collectAsState()

    // Keyed on itemID, so the load runs once when this composable enters the composition and again
    // only if the id changes, not on every recomposition.
    LaunchedEffect(itemID) {
        viewModel.getItem(itemID.toInt())
    }

    // The loading flag is checked first, so the spinner shows whenever loading is true, even if an
    // item is already present.
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (item == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Item not found or failed to load", color = Color.Red)
        }
    } else {
        // The form reads itemUiState rather than the item checked here; this branch only decides
        // whether the form is shown at all.
        EditItemContent(itemID.toInt(), viewModel)
    }
}

/**
 * Form body. Field values come from the view model's itemUiState, and each edit is pushed straight
 * back into it, so the view model holds the draft. Only the error texts and the save-in-progress
 * flag live in this composable's remembered state.
 */
@Composable
private fun EditItemContent(
    itemID: Int,
    viewModel: ItemsViewModel
) {
    // viewModel() returns the ToastViewModel of the current ViewModelStoreOwner, so the toast list
    // survives recomposition.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    val item = viewModel.itemUiState.value
    // Local to this form and separate from viewModel.loading; it only drives the submit button's
    // label and busy state.
    val isLoading = remember { mutableStateOf(false) }

    // Each error text is null while its field has no error; a non-null text both turns on the
    // field's error flag and supplies the message shown under it.
    val nameError = remember { mutableStateOf<String?>(null) }
    val descriptionError = remember { mutableStateOf<String?>(null) }
    val priceError = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StandardCard(
            cardTitle = {},
            content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    FloatingLabeledTextField(
                        label = "Name",
                        value = item.name,
                        onValueChange = { viewModel.updateName(it) },
                        placeholder = "Enter a name",
                        error = nameError.value != null,
                        errorMessage = nameError.value
                    )

                    Spacer(Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        label = "Description",
                        value = item.description,
                        onValueChange = { viewModel.updateDescription(it) },
                        placeholder = "Enter a description",
                        error = descriptionError.value != null,
                        errorMessage = descriptionError.value,
                        lines = 8
                    )

                    Spacer(Modifier.height(16.dp))

                    // Price is edited as text. The number keyboard is only a hint and input is not
                    // filtered here, so non-numeric text is caught at submit.
                    FloatingLabeledTextField(
                        label = "Price",
                        value = item.price.toString(),
                        onValueChange = { viewModel.updatePrice(it) },
                        placeholder = "0",
                        error = priceError.value != null,
                        errorMessage = priceError.value,
                        width = 100.dp,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )

                    Spacer(Modifier.height(16.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Taxable?")
                        Switch(
                            checked = item.taxable,
                            onCheckedChange = { viewModel.updateTaxable(it)}
                        )
                    }
                }
            },
            footer = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // All three checks run before any error is set, so every invalid field is
                    // flagged at once instead of stopping at the first. Each error is reassigned
                    // from its fresh result on every press. For example, price text "12.5" parses
                    // to 12.5, while "abc" passes null to validateAmount.
                    PrimarySubmitButton(
                        onClick = {
                            val validationResults = listOf(
                                "name" to validateRequiredField(item.name, "Name is required"),
                                "description" to validateRequiredField(item.description, "Description is required"),
                                "price" to validateAmount(item.price.toDoubleOrNull(), "Enter a valid price"),
                            )

                            nameError.value = validationResults.find { it.first == "name" }?.second?.errorMessage
                            descriptionError.value = validationResults.find { it.first == "description" }?.second?.errorMessage
                            priceError.value = validationResults.find { it.first == "price" }?.second?.errorMessage

                            if (validationResults.all { it.second.isValid }) {
                                // Set before saveItem so the button shows "Saving..." until a
                                // callback resets it. Both callbacks reset it, so a failed save
                                // leaves the button usable again.
                                isLoading.value = true
                                saveItem(
                                    viewModel = viewModel,
                                    itemID = itemID,
                                    name = item.name,
                                    description = item.description,
                                    price = item.price.toDouble(),
                                    taxable = item.taxable,
                                    onSuccess = { msg ->
                                        isLoading.value = false
                                        toastViewModel.showToast(msg, ToastType.Success)
                                    },
                                    onError = { err ->
                                        isLoading.value = false
                                        toastViewModel.showToast(err, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = isLoading.value,
                        defaultText = "Save Item",
                        loadingText = "Saving...",
                    )
                }
            }
        )
    }

    // Toast host
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Packs the form values into an ItemsModel under the given id and delegates to the view model.
 * Success and error messages reach the caller's callbacks unchanged.
 */
private fun saveItem(
    viewModel: ItemsViewModel,
    itemID: Int,
    name: String,
    description: String,
    price: Double,
    taxable: Boolean,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val item = ItemsModel(
        itemID = itemID,
        name = name,
        description = description,
        price = price,
        taxable = taxable
    )
    viewModel.saveItem(item, onSuccess, onError)
}

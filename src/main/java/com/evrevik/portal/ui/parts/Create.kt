/*
 * Renders a form for creating a new part and submits it through PartsViewModel. Field values live
 * in the view model's partUiState and each edit is pushed back through its update methods, while
 * validation errors and the busy flag are kept locally in the composable. On submit, all four
 * fields are validated together, and only when every check passes is a PartsModel built and sent.
 * The success callback shows a toast and moves to the parts list; the error callback shows a toast
 * and leaves the form as it was.
 */
package com.evrevik.portal.ui.parts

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import com.evrevik.portal.models.PartsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateAmount
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.PartsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun AddPart(
    navController: NavController,
    viewModel: PartsViewModel,
    categoriesViewModel: CategoriesViewModel
) {

    // viewModel() returns the ToastViewModel held by the current ViewModelStoreOwner, so the same
    // instance survives recomposition and feeds the ToastHost below.
    val toastViewModel: ToastViewModel = viewModel()

    // Keyed on Unit, so categories are requested once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        categoriesViewModel.loadNonPagedCategories()
    }

    val categories by categoriesViewModel.categories.collectAsState()
    val categoryNames = categories.map { it.name }
    // The leading entry pairs an empty string with the Choose... text, and each category name is
    // paired with itself, e.g. names Brakes and Tires give ("","Choose..."), ("Brakes","Brakes"),
    // ("Tires","Tires").
    val categoryOptions = listOf("" to "Choose...") + categoryNames.map { it to it }

    val scrollState = rememberScrollState()

    // Read on every recomposition, so the fields always show the view model's current values; the
    // submit lambda captures the state from the composition that created it.
    val state = viewModel.partUiState.value

    // Error messages are written only when the submit button is pressed, so an error stays visible
    // while the user edits until the next submit.
    var nameError by remember { mutableStateOf<String?>(null) }
    var categoryError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }
    var priceError by remember { mutableStateOf<String?>(null) }

    // Drives the button's busy display; set before the request and cleared in both the success and
    // the error callback.
    var adding by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            title = {
                Text("Add Part")
            },
            content = {
                Column {

                    FloatingLabeledTextField(
                        value = state.name,
                        onValueChange = {
                            viewModel.updateName(it)
                        },
                        label = "Name",
                        placeholder = "Enter a name",
                        isError = nameError != null,
                        supportText = nameError
                    )


                    Spacer(Modifier.height(16.dp))

                    FloatingLabeledDropDown(
                        value = state.category,
                        onValueChange = {
                            viewModel.updateCategory(it)
                        },
                        label = "Category",
                        placeholder = "Choose...",
                        options = categoryOptions,
                        isError = categoryError != null,
                        supportText = categoryError
                    )

                    Spacer(Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = state.description,
                        onValueChange = {
                            viewModel.updateDescription(it)
                        },
                        label = "Description",
                        placeholder = "Enter a description",
                        isError = descriptionError != null,
                        supportText = descriptionError,
                        lines = 8
                    )

                    Spacer(Modifier.height(16.dp))

                    // The number keyboard is only a hint to the input method, so the text can
                    // still hold non-numeric characters and is parsed on submit.
                    FloatingLabeledTextField(
                        value = state.price,
                        onValueChange = {
                            viewModel.updatePrice(it)
                        },
                        label = "Price",
                        placeholder = "0",
                        isError = priceError != null,
                        supportText = priceError,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        ),
                        height = 100.dp
                    )

                    Spacer(Modifier.height(16.dp))

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Taxable?")
                        Switch(
                            checked = state.taxable,
                            onCheckedChange = {
                                viewModel.updateTaxable(it)
                            }
                        )
                    }


                }
            },
            bottomBar = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // All four checks run on every press, so every failing field reports its error
                    // at once rather than stopping at the first failure.
                    PrimarySubmitButton(
                        onClick = {
                            val results = listOf(
                                "name" to validateRequiredField(state.name, "Name is required"),
                                "category" to validateRequiredField(state.category, "Category is required"),
                                "description" to validateRequiredField(state.description, "Description is required"),
                                "price" to validateAmount(state.price.toDoubleOrNull(), "Enter a valid price"),
                            )

                            nameError = results.find { it.first == "name" }?.second?.errorMessage
                            categoryError = results.find { it.first == "category" }?.second?.errorMessage
                            descriptionError = results.find { it.first == "description" }?.second?.errorMessage
                            priceError = results.find { it.first == "price" }?.second?.errorMessage


                            if (results.all { it.second.isValid }) {
                                adding = true

                                addPart(
                                    viewModel = viewModel,
                                    name = state.name,
                                    description = state.description,
                                    category = state.category,
                                    price = state.price.toDouble(),
                                    taxable = state.taxable,
                                    onSuccess = {
                                        adding = false
                                        // Show success message and return to the parts list
                                        toastViewModel.showToast(it, ToastType.Success)
                                        navController.navigate(RouteBuilder.parts()) {
                                            // Removes the existing parts-list destination and
                                            // everything above it, including this form, so back
                                            // does not return to the submitted form.
                                            popUpTo(RouteBuilder.parts()) { inclusive = true }
                                            // Prevents a second copy of the parts list when it is
                                            // already at the top of the back stack.
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = {
                                        adding = false
                                        toastViewModel.showToast(it, ToastType.Error)
                                    }
                                )
                            }
                        },
                        busy = adding,
                        text = "Add Part",
                        busyText = "Adding..."
                    )
                }
            }
        )
    }

    // Displays the toasts queued in toastViewModel, including the error toasts raised while this
    // screen is open; dismissal is routed back to the same view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Builds the model from the already validated form values and forwards both callbacks unchanged,
 * so the view model's success or error message reaches the caller as is.
 */
private fun addPart(
    viewModel: PartsViewModel,
    name: String,
    description: String,
    category: String,
    price: Double,
    taxable: Boolean,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
) {
    viewModel.addPart(
        model = PartsModel(
            partID = 0,
            name = name,
            description = description,
            category = category,
            price = price,
            taxable = taxable
        ),
        onSuccess = onSuccess,
        onError = onError
    )
}

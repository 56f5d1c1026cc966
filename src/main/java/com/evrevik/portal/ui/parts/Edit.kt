/*
 * Provides the screen for editing one part. EditPart asks PartsViewModel to load the part for the
 * given id, then shows a spinner, an error message or the form, depending on the view model's
 * loading flag and current part. EditPartContent draws its fields from the view model's
 * partUiState and sends every edit back through the view model's update methods. On submit it
 * validates the four required values locally, then savePart packs them into a PartsModel for the
 * view model to save. The outcome is reported through toasts from a ToastViewModel.
 */
package com.evrevik.portal.ui.parts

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.evrevik.portal.models.PartsModel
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

/**
 * Turns the route's string id into an Int to fetch the part, and chooses what to show from the
 * loading flag and whether a part came back. The form only appears once the fetch has finished
 * with a non-null part.
 */
@Composable
fun EditPart(
    partID: String,
    viewModel: PartsViewModel,
    categoriesViewModel: CategoriesViewModel,
) {
    // Only loading is collected here. A change to it recomposes this function, and the current
    // part is then read again at its latest value.
    val part = viewModel.currentPart.value
    val loading by viewModel.loading.collectAsState()

    // Keyed on partID, so the fetch runs once for each id rather than on every recomposition.
    // Navigating to another id loads that part.
    LaunchedEffect(partID) {
        val id = partID.toInt()
        viewModel.getPart(id)
    }

    when {
        // Loading is checked first, so the spinner wins while a fetch is in progress, even if the
        // current part is still null.
        loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Reached only when loading is false and no part is held, which covers a fetch that found
        // nothing or failed.
        part == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "Part not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            // Actual editable UI goes here
            EditPartContent(partID.toInt(), viewModel, categoriesViewModel)
        }
    }
}

/**
 * Draws the editable form for the part already loaded into the view model. Field values always
 * come from partUiState, so typing changes that state and not local copies. Validation errors are
 * kept locally and are set only when Save is pressed.
 */
@Composable
private fun EditPartContent(
    partID: Int,
    viewModel: PartsViewModel,
    categoriesViewModel: CategoriesViewModel,
) {
    // Uses viewModel() with no key, so it returns the ToastViewModel of the nearest
    // ViewModelStoreOwner. Other screens under the same owner share that instance and its toast
    // list.
    val toastViewModel: ToastViewModel = viewModel()

    // The Unit key means the categories are requested once, when this composable enters
    // composition, and not again on recomposition.
    LaunchedEffect(key1 = Unit, block = { categoriesViewModel.loadNonPagedCategories() })
    val categories by categoriesViewModel.categories.collectAsState()
    // Each option is a value-to-label pair, with a blank value labelled "Choose..." placed first.
    // For example, categories named A and B give [("", "Choose..."), ("A","A"), ("B","B")].
    val options = listOf("" to "Choose...") + categories.map { it.name to it.name }

    val scrollState = rememberScrollState()
    // Read at each recomposition, so every field reflects the view model's latest edit.
    val partState = viewModel.partUiState.value

    // Set to true when a valid submit starts, and back to false in whichever save callback runs.
    // It drives the button's saving label.
    var isSaving by remember { mutableStateOf(false) }

    // A null value means no error is shown. The error values change only in the submit handler, so
    // a message stays until the next press of Save, even after the field is corrected.
    var nameError by remember { mutableStateOf<String?>(null) }
    var categoryError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }
    var priceError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The form fields go in the card content, and the Save button goes in the buttons slot.
        StandardCard(
            title = { Text("Edit Part") },
            content = {
                // name
                FloatingLabeledTextField(
                    label = "Name",
                    placeholder = "Enter a name",
                    value = partState.name,
                    onValueChange = {
                        viewModel.updateName(it)
                    },
                    isError = nameError != null,
                    errorMessage = nameError,
                )

                Spacer(Modifier.height(16.dp))

                // category
                FloatingLabeledDropDown(
                    label = "Category",
                    placeholder = "Choose...",
                    value = partState.category,
                    onValueChange = { viewModel.updateCategory(it) },
                    options = options,
                    isError = categoryError != null,
                    errorMessage = categoryError,
                )

                Spacer(Modifier.height(16.dp))

                // description
                FloatingLabeledTextField(
                    label = "Description",
                    placeholder = "Enter a description",
                    value = partState.description,
                    onValueChange = {
                        viewModel.updateDescription(it)
                    },
                    minLines = 8,
                    isError = descriptionError != null,
                    errorMessage = descriptionError,
                )

                Spacer(Modifier.height(16.dp))

                // price
                FloatingLabeledTextField(
                    label = "Price",
                    placeholder = "0",
                    value = partState.price.toString(),
                    onValueChange = { input ->
                        viewModel.updatePrice(input)
                    },
                    isError = priceError != null,
                    errorMessage = priceError,
                    fieldHeight = 100.dp,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )

                Spacer(Modifier.height(16.dp))

                // taxable?
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The switch writes straight to the view model. The taxable value is not
                    // validated.
                    Text("Taxable?")
                    Switch(checked = partState.taxable, onCheckedChange = {
                        viewModel.updateTaxable(
                            it
                        )
                    })
                }
            },
            buttons = {
                Row(
                    Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // All four validations run and all four errors are assigned before any result
                    // is checked. This lets one press show every problem at once, not just the
                    // first.
                    PrimarySubmitButton(
                        onClick = {
                            val nameResult =
                                validateRequiredField(partState.name, "Name is required")
                            val categoryResult =
                                validateRequiredField(partState.category, "Category is required")
                            val descriptionResult =
                                validateRequiredField(
                                    partState.description,
                                    "Description is required",
                                )
                            // Non-numeric input becomes null so it is reported as invalid instead of crashing
                            val priceResult = validateAmount(
                                partState.price.toDoubleOrNull(),
                                "Enter a valid price",
                            )

                            nameError = nameResult.errorMessage
                            categoryError = categoryResult.errorMessage
                            descriptionError = descriptionResult.errorMessage
                            priceError = priceResult.errorMessage

                            if (listOf(nameResult, categoryResult, descriptionResult, priceResult).any {
                                    // A single failed check is enough to block the save.
                                    !it.isValid
                                }
                            ) {
                                // Returns from the click lambda only. isSaving stays false and
                                // nothing is sent to the view model.
                                return@PrimarySubmitButton
                            }

                            isSaving = true

                            savePart(viewModel, partID, partState.name, partState.description, partState.category, partState.price.toDouble(),
                                    partState.taxable, onSuccess = { message ->

                                    isSaving = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                }, onError = { errorMessage ->
                                    isSaving = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                })
                        },
                        isSaving = isSaving,
                        label = "Save Part",
                        savingLabel = "Saving...",
                    )
                }
            },
        )
    }

    // Renders the toasts that the save callbacks add to the shared toastViewModel. Dismissing a
    // toast removes it through the same view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) },
    )
}

/**
 * Saves the part through [viewModel] and reports the outcome via [onSuccess] or [onError].
 */
private fun savePart(
    viewModel: PartsViewModel,
    partId: Int,
    name: String,
    description: String,
    category: String,
    price: Double,
    taxable: Boolean,
    onSuccess: (message: String) -> Unit,
    onError: (errorMessage: String) -> Unit,
) {
    // Builds the model with the id of the part being edited and hands the success and error
    // callbacks to the view model unchanged. Those callbacks reset isSaving and show the toast.
    viewModel.savePart(
        model = PartsModel(
            partID = partId,
            name = name,
            description = description,
            category = category,
            price = price,
            taxable = taxable,
        ),
        onSuccess = onSuccess,
        onError = onError,
    )
}

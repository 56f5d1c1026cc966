/*
 * Shows a screen for editing one expense category. EditCategory asks the view model to load the
 * category by its ID, then shows a spinner, an error message or the edit form, based on the view
 * model's loading flag and current category. The form reads and writes the name through the view
 * model's categoryUiState. On Save it checks the name with validateRequiredField, and only a valid
 * name is sent to the view model's saveCategory. The result comes back through success and error
 * callbacks and is shown as a toast.
 */
package com.evrevik.portal.ui.expense_categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun EditCategory(categoryID: String, viewModel: ExpenseCategoriesViewModel) {
    val currentCategory = viewModel.currentCategory.value
    val loading by viewModel.loading.collectAsState()


    // Keyed on categoryID, so the fetch runs again only when the ID changes, not on every
    // recomposition. A non-numeric ID makes toInt throw NumberFormatException.
    LaunchedEffect(categoryID) {
        viewModel.getCategory(categoryID.toInt())
    }

    when {
        // Loading is checked first, so while a fetch runs the spinner replaces even a category
        // that has already loaded.
        loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Reached only after loading ends, so a null here means the fetch gave no category.
        currentCategory == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Category not found or failed to load",
                    color = Color.Red
                )
            }
        }

        else -> {
            // The form reads categoryUiState rather than currentCategory, so it shows whatever the
            // view model copied into the UI state.
            EditCategoryContent(viewModel)
        }
    }
}

@Composable
private fun EditCategoryContent(viewModel: ExpenseCategoriesViewModel) {

    // Obtained through viewModel(), so the toast view model is scoped to the nearest
    // ViewModelStoreOwner rather than to this composable.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()

    val document = viewModel.categoryUiState.value
    // Set to true before the save and reset in both callbacks, so the button shows "Saving..."
    // until the view model reports back.
    var isLoading by remember { mutableStateOf(false) }

    // Null means no error. Each click overwrites it with the validation result, so fixing the name
    // clears the message on the next save.
    var nameError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        StandardCard(
            title = {
                Text(
                    "Edit Category",
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
            },
            content = {
                Column {
                    // Keystrokes go only to updateName, so the text changes only when the view
                    // model updates categoryUiState.
                    FloatingLabeledTextField(
                        label = "Name",
                        value = document.name,
                        onValueChange = viewModel::updateName,
                        placeholder = "Enter a name",
                        isError = nameError != null,
                        errorMessage = nameError
                    )
                }
            },
            footer = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    PrimarySubmitButton(
                        text = "Save Category",
                        loadingText = "Saving...",
                        isLoading = isLoading,
                        onClick = {
                            val nameValidation = validateRequiredField(document.name, "Name is required")
                            nameError = nameValidation.errorMessage

                            if (nameValidation.isValid) {
                                isLoading = true

                                // Uses the ID and name from the document captured in this
                                // composition.
                                saveCategory(viewModel, document.categoryID, document.name,
                                    onSuccess = { message ->
                                        isLoading = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                    },
                                    onError = { error ->
                                        isLoading = false
                                        toastViewModel.showToast(error, ToastType.Error)
                                    }
                                )
                            }
                        }
                    )
                }
            }
        )
    }

    // Placed outside the scrolling Column, so the toasts do not scroll with the form.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}


/**
 * Packs the ID and name into a CategoriesModel and passes both callbacks to the view model
 * unchanged.
 */
private fun saveCategory(
    viewModel : ExpenseCategoriesViewModel,
    categoryID: Int, name: String, onSuccess: (String)->Unit, onError: (String) -> Unit
) {
    viewModel.saveCategory(CategoriesModel(categoryID, name), onSuccess, onError)
}

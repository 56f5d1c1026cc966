/*
 * Shows a screen for editing one category, chosen by its id. EditCategory asks the view model to
 * load the category, then shows a spinner, an error message or the editor, based on the loading
 * flag and the current category. The editor reads the name from categoryUiState and sends each
 * keystroke back through updateName. On submit it checks that the name is filled, wraps the id and
 * name in a CategoriesModel and passes it to saveCategory with callbacks. Those callbacks clear
 * the saving flag and post a toast, which ToastHost draws on top of the content.
 */
package com.evrevik.portal.ui.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.CategoryUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun EditCategory(categoryID: String, viewModel: CategoriesViewModel) {

    val currentCategory = viewModel.currentCategory.value
    val loading by viewModel.loading.collectAsState()

    // Keyed on categoryID, so the fetch runs once on entry and again only if the id changes, not
    // on every recomposition.
    LaunchedEffect(categoryID) {
        viewModel.getCategory(categoryID.toInt())
    }

    when {
        // Loading is checked before currentCategory, so a spinner shows during a fetch even when
        // an earlier category is still held.
        loading -> {
            // Show loading indicator
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // Reached only when loading is false and no category is held, which the code treats as a
        // failed or empty fetch.
        currentCategory == null -> {
            // Show error state when failed to fetch
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Category not found or failed to load",
                    color = Color.Red
                )
            }
        }
        else -> {
            // Show the editor content
            EditCategoryContent(viewModel)
        }
    }
}

@Composable
private fun EditCategoryContent(viewModel: CategoriesViewModel) {

    // viewModel() returns the ToastViewModel scoped to the nearest ViewModelStoreOwner, so toasts
    // posted here share that owner's toast list.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // The field's value and the submit handler both read this UI state, so the name that gets
    // saved is the same text the field last showed.
    val categoryUIState = viewModel.categoryUiState.value
    // Set true just before a save and reset by either callback, so the button shows "Saving..."
    // only while a save is pending.
    var isSaving by remember { mutableStateOf(false) }

    // Field-level error states
    var nameError by remember { mutableStateOf<String?>(null) }

    // The vertical scroll keeps the card's footer button reachable when the content is taller than
    // the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StandardCard(
            header = {
                Text(text = "Edit Category")
            },
            content = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {


                    FloatingLabeledTextField(
                        label = "Name",
                        value = categoryUIState.name,
                        onValueChange = { viewModel.updateName(it) },
                        placeholder = "Enter a name",
                        isError = nameError != null,
                        errorMessage = nameError
                    )

                }
            },
            footerContent = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each click re-runs validation and overwrites nameError with the result's
                    // message, so an earlier error is replaced. Saving starts only when the name
                    // passes.
                    PrimarySubmitButton(
                        onClick = {

                            // Validate all required fields
                            val nameValidation = validateRequiredField(categoryUIState.name, "Name is required")
                            nameError = nameValidation.errorMessage

                            // Check if all validations pass
                            if (nameValidation.isValid) {
                                isSaving = true
                                // Uses the categoryID held in the UI state rather than the route's
                                // string argument, so no parsing is needed here.
                                saveCategory(
                                    viewModel = viewModel,
                                    categoryID = categoryUIState.categoryID,
                                    name = categoryUIState.name,
                                    onSuccess = { message ->
                                        isSaving = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                    },
                                    onError = { error ->
                                        isSaving = false
                                        toastViewModel.showToast(error, ToastType.Error)
                                    }
                                )
                            }

                        },
                        isSubmitting = isSaving,
                        text = "Save Category",
                        loadingText = "Saving..."
                    )
                }
            }
        )
    }

    // Use the reusable ToastHost component
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastId -> toastViewModel.dismissToast(toastId) }
    )
}

// Helper function to save category
private fun saveCategory(
    viewModel: CategoriesViewModel,
    categoryID: Int,
    name: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Create a CategoriesModel object with the data
    val category = com.evrevik.portal.models.CategoriesModel(
        categoryID = categoryID,
        name = name
    )

    // Save via the ViewModel
    viewModel.saveCategory(category, onSuccess, onError)
}

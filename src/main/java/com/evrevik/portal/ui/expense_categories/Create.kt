/*
 * Renders the form for adding an expense category. The name field reads from and writes to the
 * shared ExpenseCategoriesViewModel's categoryUiState. On submit, the name is validated, then sent
 * to the view model as a new CategoriesModel together with success and error callbacks.
 * isAddingState puts the button into its loading state until one of those callbacks runs. Success
 * shows a toast and returns to the categories list; failure shows a toast and leaves the form
 * open.
 */
package com.evrevik.portal.ui.expense_categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.CategoryUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun AddCategory(
    navController: NavController,
    viewModel: ExpenseCategoriesViewModel
) {
    // viewModel() gets the ToastViewModel from the current ViewModelStoreOwner, so toasts shown
    // here live in that owner's instance rather than in this composable.
    val toastViewModel: ToastViewModel = viewModel()
    // remember keeps the loading flag across recompositions; a new composition of this screen
    // starts it at false.
    val isAddingState = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    // Reading .value during composition makes the screen recompose when the name changes, and the
    // click lambda then captures the latest categoryUiState.
    val categoryUiState: CategoryUiState = viewModel.categoryUiState.value
    // Holds the message from the last submit only; typing does not clear it, so an error stays
    // until the next validation.
    var nameError by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
        StandardCard(
            icon = {},
            content = {
                Column {
                    FloatingLabeledTextField(
                        value = categoryUiState.name,
                        onValueChange = { viewModel.updateName(it) },
                        label = "Name",
                        placeholderText = "Enter a name",
                        isError = nameError != null,
                        errorMessage = nameError
                    )
                }
            },
            actions = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    PrimarySubmitButton(
                        onClick = {
                            val nameValidation = validateRequiredField(categoryUiState.name, "Name is required")

                            nameError = nameValidation.errorMessage

                            if (nameValidation.isValid) {
                                // Set before the request so the button shows "Adding..." at once;
                                // each callback resets it, so exactly one of them must run to
                                // unlock the button.
                                isAddingState.value = true

                                addCategory(
                                    viewModel = viewModel,
                                    name = categoryUiState.name,
                                    onSuccess = { message ->
                                        isAddingState.value = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.expenseCategories()) {
                                            // Removes the existing categories entry, and anything
                                            // above it such as this form, if that entry is on the
                                            // back stack. This avoids a stale list below the new
                                            // one.
                                            popUpTo(RouteBuilder.expenseCategories()) {
                                                inclusive = true
                                            }
                                            // Prevents a second copy of the categories destination
                                            // when it is already on top.
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = { message ->
                                        isAddingState.value = false
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = isAddingState.value,
                        text = "Add Category",
                        loadingText = "Adding..."
                    )
                }
            }
        )
    }

    // Drawn after the Column in the same parent, so queued toasts appear over the form; onDismiss
    // passes the toast's index back to the view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { index ->
            toastViewModel.dismissToast(index)
        }
    )
}

/**
 * Wraps the typed name in a model and hands the callbacks straight to the view model, which
 * decides which one to call.
 */
private fun addCategory(
    viewModel: ExpenseCategoriesViewModel,
    name: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // The ID is always 0 here; only the name comes from the form.
    val category = CategoriesModel(
        categoryID = 0,
        name = name
    )

    viewModel.addCategory(category, onSuccess, onError)
}

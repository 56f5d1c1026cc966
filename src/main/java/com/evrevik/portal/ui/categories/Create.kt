/*
 * Renders a scrollable form for adding a category. The name field reads from and writes to the
 * shared CategoriesViewModel's categoryUiState, and the submit button validates that name before
 * calling the private addCategory helper. The helper wraps the name in a CategoriesModel and hands
 * the success and error callbacks to the view model. Each callback clears the loading flag and
 * shows a toast, and the success callback also navigates back to the categories route.
 */
package com.evrevik.portal.ui.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun AddCategory(navController: NavController,viewModel:CategoriesViewModel) {

    // Obtained with viewModel(), so it is scoped to the current ViewModelStoreOwner rather than
    // passed in like the categories view model.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // The name comes from the view model, so the value checked and submitted is whatever
    // updateName last stored.
    val addCategory = viewModel.categoryUiState.value
    // Kept with remember, so it survives recomposition; it switches the button to its loading
    // text.
    var isLoading by remember {mutableStateOf(false)}
    // A null value means no error, and any message marks the field as invalid and is shown under
    // it.
    var nameError by remember {mutableStateOf<String?>(null)}

    Column(modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)) {

        StandardCard(
            title = {
                Text(text = "Add Category")
            },
            content = {
                Column {
                    FloatingLabeledTextField(
                        value = addCategory.name,
                        onValueChange = { viewModel.updateName(it) },
                        labelText = "Name",
                        placeHolderText = "Enter a name",
                        isError = nameError != null,
                        errorMessage = nameError
                    )
                }
            },
            actions = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    PrimarySubmitButton(
                        onClick = {
                            val nameValidation = validateRequiredField(addCategory.name, "Name is required")
                            nameError = nameValidation.errorMessage

                            if(nameValidation.isValid){
                                // Set before the call so the button shows "Adding..." until one of
                                // the callbacks resets it.
                                isLoading = true
                                addCategory(
                                    viewModel,
                                    addCategory.name,
                                    onSuccess = {msg ->
                                        isLoading = false
                                        toastViewModel.showToast(msg,ToastType.Success)
                                        navController.navigate(RouteBuilder.categories()) {
                                            // Removing the categories entry and everything above
                                            // it, then navigating with launchSingleTop, leaves a
                                            // single categories entry, and Back no longer returns
                                            // to this form.
                                            popUpTo(RouteBuilder.categories()) {
                                                this.inclusive = true
                                            }
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = {msg->
                                        isLoading = false
                                        toastViewModel.showToast(msg, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = isLoading,
                        text = "Add Category",
                        loadingText = "Adding..."
                    )
                }
            }
        )

    }
    // Placed outside the scrolling Column, so toasts do not scroll with the form.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )

}

// Builds a new category (id 0) and submits it through the view model.
private fun addCategory(
    viewModel: CategoriesViewModel,
    name: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Both callbacks pass through unchanged, so the view model decides which one fires and with
    // what message.
    viewModel.addCategory(CategoriesModel(0, name), onSuccess, onError)
}

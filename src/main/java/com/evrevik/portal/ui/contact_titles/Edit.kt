/*
 * Shows an edit form for one contact title, chosen by a numeric id passed as text.
 * EditContactTitle asks the view model to load the title, then shows a spinner while loading, an
 * error text if no title is present, or the form. The form reads the name from the view model's UI
 * state and sends each edit back through updateName. On save it first checks that the name is
 * filled in, then passes a model holding the id and name to the view model's save method, whose
 * callbacks clear the saving flag and show a toast.
 */
package com.evrevik.portal.ui.contact_titles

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
import com.evrevik.portal.models.ContactTitlesModel
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.ContactTitleUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun EditContactTitle(titleID: String, viewModel: ContactTitlesViewModel) {
    val currentTitle = viewModel.currentContactTitle.value
    val loading by viewModel.loading.collectAsState()

    // Load contact title when screen is composed
    LaunchedEffect(titleID) {
        // Keyed on titleID, so the load runs once per id rather than on every recomposition;
        // titleID must be a decimal integer string, since toInt throws a NumberFormatException
        // otherwise.
        viewModel.getContactTitle(titleID.toInt())
    }

    // Loading is checked before the null test, so the spinner shows even while an earlier title is
    // still held.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (currentTitle == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Title not found or failed to load", color = Color.Red)
        }
    } else {
        EditTitleContent(titleID.toInt(), viewModel)
    }
}

@Composable
private fun EditTitleContent(titleID: Int, viewModel: ContactTitlesViewModel) {
    // viewModel() returns the ToastViewModel scoped to the nearest ViewModelStoreOwner, so other
    // composables under that owner share the same toast list.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    val uiState: ContactTitleUiState = viewModel.contactTitleUiState.value
    // Remembered flags survive recomposition but reset to their defaults when this content leaves
    // composition.
    var isSaving by remember { mutableStateOf(false) }

    // Validation states
    var nameError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Use remember to prevent lambdas from causing recompositions
        val onNameChange = remember(viewModel) {
            { newName: String -> viewModel.updateName(newName) }
        }

        // uiState is a remember key so the lambda is rebuilt with the latest name; without it,
        // Save would validate and send the name captured on first composition.
        val onSave = remember(uiState, viewModel, titleID, toastViewModel) {
            {
                val nameValidation = validateRequiredField(uiState.name, "Name is required")
                // Overwritten on every press with the validation result, so an error from an
                // earlier attempt is replaced by the new outcome.
                nameError = nameValidation.errorMessage

                if (nameValidation.isValid) {
                    // Set before the call; only the success or error callback turns it back off,
                    // so the button stays in its loading state until the view model answers.
                    isSaving = true
                    saveContactTitle(
                        viewModel = viewModel,
                        titleID = titleID,
                        name = uiState.name,
                        onSuccess = { message ->
                            isSaving = false
                            toastViewModel.showToast(message, ToastType.Success)
                        },
                        onError = { errorMessage ->
                            isSaving = false
                            toastViewModel.showToast(errorMessage, ToastType.Error)
                        }
                    )
                }
            }
        }

        // Main content card
        StandardCard(
            title = {
            },
            content = {
                Column {
                    // Typing does not clear nameError; the red state stays until the next Save
                    // press validates again.
                    FloatingLabeledTextField(
                        value = uiState.name,
                        onValueChange = onNameChange,
                        label = "Name",
                        placeholder = "Enter a name",
                        isError = nameError != null,
                        errorMessage = nameError,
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
                        onClick = onSave,
                        isLoading = isSaving,
                        text = "Save Title",
                        loadingText = "Saving..."
                    )
                }
            }
        )
    }

    // Toast host
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = remember(toastViewModel) { { index -> toastViewModel.dismissToast(index) } }
    )
}

/**
 * Packs the id and name into a ContactTitlesModel and forwards both callbacks unchanged to the
 * view model's save.
 */
private fun saveContactTitle(
    viewModel: ContactTitlesViewModel,
    titleID: Int,
    name: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    viewModel.saveContactTitle(
        ContactTitlesModel(titleID, name),
        onSuccess,
        onError
    )
}

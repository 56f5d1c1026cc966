/*
 * Shows an edit form for a single vendor and sends the edits back through VendorsViewModel.
 * EditVendor asks the view model to fetch the vendor by id, then shows a spinner, an error message
 * or the editor. EditVendorContent keeps the form-local state: validation errors, the saving flag,
 * the newly picked photo Uri and dialog visibility. It passes the values and setter lambdas down
 * to the field and action composables, and it loads the list of state options from a settings view
 * model. Removing a photo goes through a confirm dialog; on success it clears both the local Uri
 * and the stored photo URL. saveVendor wraps the edited strings into a VendorsModel for the view
 * model to persist.
 */
package com.evrevik.portal.ui.vendors

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.models.VendorsModel
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.RequestImagePermissions
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.VendorsViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

@Composable
fun EditVendor(vendorID: String, viewModel: VendorsViewModel){
    // The vendor is read straight from the view model on each recomposition rather than collected,
    // so this branch reflects whatever value is current when loading changes.
    val vendor = viewModel.currentVendor.value
    val loading by viewModel.loading.collectAsState()

    // Keyed on vendorID, so the fetch runs once per id rather than on every recomposition; the id
    // must be a decimal integer string because toInt throws otherwise.
    LaunchedEffect(vendorID) {
        viewModel.getVendor(vendorID.toInt())
    }
    when {
        // Loading is checked before the null test so that an in-flight fetch shows the spinner
        // rather than the not-found message.
        loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        vendor == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Vendor not found or failed to load", color = MaterialTheme.colorScheme.error)
            }
        }
        else -> {
            // The id is parsed again here because the content composable works with an Int id for
            // saving and photo deletion.
            EditVendorContent(vendorID.toInt(), viewModel)
        }
    }
}

@Composable
private fun EditVendorContent(vendorId: Int, viewModel: VendorsViewModel) {
    // With no key or factory, this returns the ToastViewModel already held by the nearest
    // ViewModelStoreOwner, so toasts are shared with other screens under the same owner.
    val toastViewModel = viewModel<ToastViewModel>()
    // Build settings ViewModel for states
    val settingService = RetrofitClient.createService(SettingService::class.java)
    // The factory is only used when no SettingsViewModel exists yet; on later recompositions the
    // existing instance is returned and the freshly created service goes unused.
    val settingsVm: SettingsViewModel = viewModel(factory = SettingsViewModelFactory(settingService))
    val states by settingsVm.states.collectAsState()

    // Pairs are code to display label, with the "Choose..." placeholder kept first so the dropdown
    // always has an unselected entry even before states arrive.
    var stateOptions by remember { mutableStateOf(listOf("" to "Choose...")) }
    // Seeded once from the vendor's stored state; remember has no key, so later changes to
    // vendorUiState do not overwrite the user's selection.
    var selectedState by remember { mutableStateOf(viewModel.vendorUiState.value.state) }

    val context = LocalContext.current
    val vendorScroll = rememberScrollState()

    // Access UI state
    val ui = viewModel.vendorUiState.value
    // A null error means the field is valid; only the action composable sets these, through the
    // callbacks passed below, and the field composable displays them.
    var isSaving by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }
    var nameError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }
    var phoneError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var websiteError by remember { mutableStateOf<String?>(null) }

    // Holds a photo picked on this screen but not yet uploaded; it takes precedence over the
    // stored URL when deciding whether a photo exists.
    var photoUri by remember { mutableStateOf<Uri?>(null) }
    var showPhotoPicker by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Load state options
    LaunchedEffect(Unit) {
        try {
            // If this call throws, the user gets an error toast and the options stay at the single
            // placeholder entry.
            settingsVm.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Rebuilds the options whenever the states flow emits, for example a state with code 7 named
    // Alpha gives the placeholder pair followed by "7" to "Alpha".
    LaunchedEffect(states) {
        stateOptions = listOf("" to "Choose...") + states.map { it.stateCode.toString() to it.stateName }
    }

    // A photo exists if one was picked or the stored URL is not the placeholder image
    val hasPhoto =
        photoUri != null || (ui.photoUrl.isNotBlank() && !ui.photoUrl.contains("No-Photo.png", ignoreCase = true))

    // Request permissions for image access
    RequestImagePermissions()

    // verticalScroll comes before padding, so the padding sits inside the scrolling area and moves
    // with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(vendorScroll)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Fields get current values and setters, while actions get the error setters, so
        // validation run on save feeds back into the fields.
        StandardCard(
            header = {
                EditVendorHeader()
            },
            content = {
                EditVendorFields(
                    ui = ui,
                    viewModel = viewModel,
                    saveError = saveError,
                    selectedState = selectedState,
                    stateOptions = stateOptions,
                    nameError = nameError,
                    zipError = zipError,
                    phoneError = phoneError,
                    emailError = emailError,
                    websiteError = websiteError,
                    hasPhoto = hasPhoto,
                    showPhotoPicker = showPhotoPicker,
                    photoUri = photoUri,
                    onSelectedStateChange = { selectedState = it },
                    onShowPhotoPickerChange = { showPhotoPicker = it },
                    onPhotoUriChange = { photoUri = it },
                    onShowDeleteDialogChange = { showDeleteDialog = it }
                )
            },
            actions = {
                EditVendorActions(
                    ui = ui,
                    viewModel = viewModel,
                    vendorId = vendorId,
                    context = context,
                    toastViewModel = toastViewModel,
                    photoUri = photoUri,
                    isSaving = isSaving,
                    onSavingChange = { isSaving = it },
                    onSaveErrorChange = { saveError = it },
                    onNameErrorChange = { nameError = it },
                    onZipErrorChange = { zipError = it },
                    onPhoneErrorChange = { phoneError = it },
                    onEmailErrorChange = { emailError = it },
                    onWebsiteErrorChange = { websiteError = it }
                )
            }
        )
    }

    // Toast host
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )

    // Delete photo confirmation dialog
    DeleteConfirmDialog(
        show = showDeleteDialog,
        title = "Remove Photo",
        message = "Are you sure you want to remove the vendor photo?",
        onDismiss = { showDeleteDialog = false },
        onConfirm = {
            viewModel.deletePhoto(
                vendorId,
                onSuccess = { msg ->
                    photoUri = null
                    viewModel.updatePhotoUrl("")
                    toastViewModel.showToast(msg, ToastType.Success)
                },
                onError = { err ->
                    toastViewModel.showToast(err, ToastType.Error)
                }
            )
        },
        confirmText = "Remove",
        dismissText = "Cancel",
        loadingText = "Removing..."
    )
}

/**
 * A plain function rather than a composable, so it can be called from click handlers; the result
 * is reported only through the two callbacks.
 */
fun saveVendor(
    viewModel: VendorsViewModel,
    vendorID: Int,
    name: String,
    address1: String,
    address2: String,
    city: String,
    state: String,
    zip: String,
    phone: String,
    email: String,
    website: String,
    notes: String,
    photoUrl: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // No validation or trimming happens here; every string goes into the model exactly as passed
    // in.
    val updatedVendor = VendorsModel(
        vendorID = vendorID,
        name = name,
        address1 = address1,
        address2 = address2,
        city = city,
        state = state,
        zip = zip,
        phone = phone,
        email = email,
        website = website,
        notes = notes,
        photoUrl = photoUrl
    )
    // onSuccess and onError are handed through unchanged, so the caller decides how messages are
    // shown.
    viewModel.saveVendor(updatedVendor, onSuccess, onError)
}

/*
 * Shows a scrolling form that collects a new vendor's details, an optional state chosen from a
 * loaded list, and an optional photo, then submits them through VendorsViewModel. Each text field
 * reads its value from the view model's vendorUiState and writes edits back through a matching
 * update call, so the view model holds the draft vendor. SettingsViewModel supplies the state
 * list, which is loaded once and turned into dropdown options. On submit, the fields are validated
 * and any errors are shown inline. Only if every check passes is the chosen photo turned into a
 * file and addVendor called. Success or failure is reported through ToastViewModel, and success
 * also navigates back to the vendors list.
 */
package com.evrevik.portal.ui.vendors

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.RequestImagePermissions
import com.evrevik.portal.ui.components.SingleImagePickerDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.MediaStoreUtils
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.utils.validatePhoneNumber
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateWebAddress
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.VendorsViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Takes the VendorsViewModel from the caller instead of creating it, so the draft vendor lives in
 * whatever scope the caller owns; the settings and toast view models are obtained here.
 */
@Composable
fun AddVendor(
    navController: NavController,
    viewModel: VendorsViewModel
) {

    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so recompositions
    // reuse the same toast queue rather than starting a new one.
    val toastViewModel: ToastViewModel = viewModel()

    // The factory is only used when no SettingsViewModel exists yet for the current owner; later
    // compositions get the existing instance back and the new factory is ignored.
    val apiService = RetrofitClient.createService(SettingService::class.java)
    val viewModelFactory = SettingsViewModelFactory(apiService)
    val settingsViewModel: SettingsViewModel = viewModel(factory = viewModelFactory)
    // Collected as Compose state so that a change in the loaded list recomposes this screen and
    // retriggers the options effect below.
    val states by settingsViewModel.states.collectAsState()
    // Options are (id, label) pairs, and the placeholder pair is always first; its id equals the
    // initial selectedStateId, so the dropdown starts on "Choose...".
    var stateOptions by remember { mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose...")) }
    // Kept locally for the dropdown's displayed value and also pushed to the view model on each
    // change, so the two stay in step only through the onValueChange handler.
    var selectedStateId by remember { mutableStateOf("") }
    val scrollState = rememberScrollState()

    // Read once per composition; the submit lambda captures this value, so validation checks the
    // field values from the most recent composition.
    val vendorState = viewModel.vendorUiState.value
    val context = LocalContext.current
    // True from a passing validation until either addVendor callback runs; it drives the submit
    // button's loading state.
    var adding by remember { mutableStateOf(false) }
    // A null message means the field is valid; a non-null message turns the field red and shows
    // the text under it. These are only set when the submit button is pressed, not while typing.
    var nameError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }
    var phoneError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var websiteError by remember { mutableStateOf<String?>(null) }

    // Null means no photo was picked; this also switches the picker button label and the preview
    // below.
    var selectedPhotoUri by remember { mutableStateOf<Uri?>(null) }
    var showImagePicker by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when the screen enters composition. The catch only sees
    // exceptions that loadStates throws to this coroutine.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Reruns whenever the collected list changes and rebuilds the options from scratch, with the
    // placeholder prepended. For example, a state with code 12 and name "Texas" becomes the pair
    // ("12", "Texas").
    LaunchedEffect(states) {
        stateOptions = listOf("" to "Choose...") + states.map { it.stateCode.toString() to it.stateName }
    }

    RequestImagePermissions()

    // verticalScroll comes before padding, so the 16dp inset is inside the scrolled content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp)
    ) {
        StandardCard(
            title = { Text("Add Vendor") },
            content = {
                Column {
                    // The field shows vendorState.name, so typed text appears only after
                    // updateName changes the view model state and this screen recomposes.
                    FloatingLabeledTextField(
                        value = vendorState.name,
                        onValueChange = { viewModel.updateName(it) },
                        label = "Name",
                        contentDescription = "Name",
                        isError = nameError != null,
                        supportingText = nameError
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // The address, suite and city fields carry no error state and are not part of
                    // the submit validation.
                    FloatingLabeledTextField(
                        value = vendorState.address1,
                        onValueChange = { viewModel.updateAddress1(it) },
                        label = "Address",
                        contentDescription = "Address",
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = vendorState.address2,
                        onValueChange = { viewModel.updateAddress2(it) },
                        label = "Suite/Apartment/Etc",
                        contentDescription = "Suite/Apartment/Etc",
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = vendorState.city,
                        onValueChange = { viewModel.updateCity(it) },
                        label = "City",
                        contentDescription = "City",
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The selected id is the state code as text, or the placeholder's id if
                    // nothing has been chosen yet.
                    FloatingLabeledDropDown(
                        value = selectedStateId,
                        onValueChange = {
                            selectedStateId = it
                            viewModel.updateState(selectedStateId)
                        },
                        label = "State",
                        options = stateOptions
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // The number keyboard only shapes input on screen; the zip format is still
                    // checked by validateZipCode on submit.
                    FloatingLabeledTextField(
                        value = vendorState.zip,
                        onValueChange = { viewModel.updateZip(it) },
                        label = "Zip Code",
                        contentDescription = "Zip",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        isError = zipError != null,
                        supportingText = zipError
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = vendorState.phone,
                        onValueChange = { viewModel.updatePhone(it) },
                        label = "Phone Number",
                        contentDescription = "Phone",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        isError = phoneError != null,
                        supportingText = phoneError
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = vendorState.email,
                        onValueChange = { viewModel.updateEmail(it) },
                        label = "Email",
                        contentDescription = "Email",
                        isError = emailError != null,
                        supportingText = emailError
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = vendorState.website,
                        onValueChange = { viewModel.updateWebsite(it) },
                        label = "Website",
                        contentDescription = "Website",
                        isError = websiteError != null,
                        supportingText = websiteError
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = vendorState.notes,
                        onValueChange = { viewModel.updateNotes(it) },
                        label = "Notes",
                        contentDescription = "Notes",
                        height = 8
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    Text(
                        text = "Vendor Photo (Optional)",
                        fontWeight = FontWeight.SemiBold
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Only opens the dialog; the photo itself is set by the dialog's
                    // onImageSelected callback.
                    Button(
                        onClick = { showImagePicker = true },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            MaterialTheme.colorScheme.primary,
                            MaterialTheme.colorScheme.onPrimary
                        )
                    ) {
                        Text(
                            if (selectedPhotoUri == null) "Select Photo" else "Change Photo",
                            color = MaterialTheme.colorScheme.onPrimary
                        )
                    }

                    // Visibility is controlled by showImagePicker, which onDismiss resets to
                    // false; a selection only stores the URI.
                    SingleImagePickerDialog(
                        show = showImagePicker,
                        onDismiss = { showImagePicker = false },
                        onImageSelected = { uri -> selectedPhotoUri = uri }
                    )

                    // The preview is composed only while a URI is set; Coil loads the image
                    // asynchronously from the URI.
                    selectedPhotoUri?.let { uri ->
                        Spacer(modifier = Modifier.height(8.dp))
                        Image(
                            painter = rememberAsyncImagePainter(uri),
                            contentDescription = "Selected Photo",
                            modifier = Modifier
                                .size(150.dp)
                                .clip(MaterialTheme.shapes.medium)
                        )
                    }
                }
            },
            footerContent = {
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Every field's error is assigned before the early return, so all invalid
                    // fields show their messages at once and fields that now pass have their old
                    // messages cleared. For example, an empty name with a valid email sets
                    // nameError and leaves emailError null, and no request is sent. Each validator
                    // returns an object with isValid and errorMessage. The pairs are looked up by
                    // their key string, so a key typed differently here than in the list would
                    // leave that error null.
                    PrimarySubmitButton(
                        onClick = {
                            // Validation
                            val validations = listOf(
                                "name" to validateRequiredField(vendorState.name, "Name is required"),
                                "zip" to validateZipCode(vendorState.zip, "Enter a valid zip code", true),
                                "phone" to validatePhoneNumber(vendorState.phone, "Enter a valid phone number", true),
                                "email" to validateEmail(vendorState.email, "Enter a valid email address", true),
                                "website" to validateWebAddress(vendorState.website, "Enter a valid web address", true)
                            )

                            nameError = validations.find { it.first == "name" }?.second?.errorMessage
                            zipError = validations.find { it.first == "zip" }?.second?.errorMessage
                            phoneError = validations.find { it.first == "phone" }?.second?.errorMessage
                            emailError = validations.find { it.first == "email" }?.second?.errorMessage
                            websiteError = validations.find { it.first == "website" }?.second?.errorMessage

                            if (validations.any { !it.second.isValid }) return@PrimarySubmitButton

                            adding = true

                            // Get file from URI if selected
                            val photoFile = selectedPhotoUri?.let {
                                // Runs inside the click handler before addVendor is called;
                                // photoFile stays null when no photo was selected.
                                MediaStoreUtils.getFileFromUri(context, it)
                            }

                            viewModel.addVendor(
                                photoFile = photoFile,
                                onSuccess = { message ->
                                    adding = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                    navController.navigate(RouteBuilder.vendors()) {
                                        // Pops the existing vendors entry and everything above it,
                                        // including this form, before pushing a fresh vendors
                                        // destination, so Back from the list does not return to
                                        // the filled-in form.
                                        popUpTo(RouteBuilder.vendors()) { inclusive = true }
                                        // Prevents a second copy of the vendors destination if it
                                        // is already on top after the pop.
                                        launchSingleTop = true
                                    }
                                },
                                onError = { errorMessage ->
                                    adding = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        },
                        loading = adding,
                        text = "Add Vendor",
                        loadingText = "Adding..."
                    )
                }
            },
        )
    }

    // Emitted after the scrolling column, so toasts from the load failure and the submit callbacks
    // are drawn together with the form. Dismissing a toast removes it through the same
    // ToastViewModel that queued it.
    ToastHost(
        toasts = toastViewModel.toasts,
        dismiss = { toastViewModel.dismissToast(it) }
    )
}

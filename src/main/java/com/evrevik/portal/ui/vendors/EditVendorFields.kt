/*
 * Lays out the vendor edit form in one column: the last save error, nine text fields and a state
 * dropdown, then a photo section. The photo section has Select and Remove buttons, the picker
 * dialog and a preview. The name, zip, phone, email and website fields take caller-held error
 * strings that set both isError and the shown message; these are the fields EditVendorActions
 * checks on save. Photo state makes a round trip: the buttons and the dialog report through
 * onShowPhotoPickerChange, onPhotoUriChange and onShowDeleteDialogChange. The caller's updated
 * values then come back as showPhotoPicker, photoUri and hasPhoto.
 */
package com.evrevik.portal.ui.vendors

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.SingleImagePickerDialog
import com.evrevik.portal.uistates.VendorUiState
import com.evrevik.portal.viewmodels.VendorsViewModel

/**
 * The vendor edit form's fields. Text fields read ui and write back only through the view model,
 * while errors, dialog flags and the picked photo belong to the caller, which is told of changes
 * through the on*Change callbacks.
 */
@Composable
internal fun EditVendorFields(
    ui: VendorUiState,
    viewModel: VendorsViewModel,
    saveError: String?,
    selectedState: String,
    stateOptions: List<Pair<String, String>>,
    nameError: String?,
    zipError: String?,
    phoneError: String?,
    emailError: String?,
    websiteError: String?,
    hasPhoto: Boolean,
    showPhotoPicker: Boolean,
    photoUri: Uri?,
    onSelectedStateChange: (String) -> Unit,
    onShowPhotoPickerChange: (Boolean) -> Unit,
    onPhotoUriChange: (Uri?) -> Unit,
    onShowDeleteDialogChange: (Boolean) -> Unit,
) {
    // The Column has no scroll modifier of its own.
    Column {
        // The last save's error, if any, stands above the fields.
        saveError?.let {
            // The message is drawn in the theme's error colour.
            Text(text = it, color = MaterialTheme.colorScheme.error)
            // This gap exists only when an error is shown, so without one the form starts directly
            // with the name field.
            Spacer(modifier = Modifier.height(16.dp))
        }
        // Controlled field: typed text appears only once the view model updates
        // ui.name.
        FloatingLabeledTextField(
            value = ui.name,
            onValueChange = { name: String ->
                viewModel.updateName(
                    name
                )
            },
            label = "Name",
            placeholder = "Name",
            isError = nameError != null,
            errorMessage = nameError,
        )
        // Each field is separated from the next by a 16dp gap, down to the notes field.
        Spacer(modifier = Modifier.height(16.dp))
        // The address lines and the city take no error parameters, since none of them is validated
        // on save.
        FloatingLabeledTextField(
            value = ui.address1,
            onValueChange = { address1: String ->
                viewModel.updateAddress1(
                    address1
                )
            },
            label = "Address",
            placeholder = "Address",
        )
        // This is the same 16dp gap as between the other fields.
        Spacer(modifier = Modifier.height(16.dp))
        // The second address line is passed as typed, with no check on save.
        FloatingLabeledTextField(
            value = ui.address2,
            onValueChange = { address2: String ->
                viewModel.updateAddress2(
                    address2
                )
            },
            label = "Suite/Apartment/Etc",
            placeholder = "Suite/Apartment/Etc",
        )
        // This is the same 16dp gap as between the other fields.
        Spacer(modifier = Modifier.height(16.dp))
        // The city goes to updateCity with no error state.
        FloatingLabeledTextField(
            value = ui.city,
            onValueChange = { city: String ->
                viewModel.updateCity(
                    city
                )
            },
            label = "City",
            placeholder = "City",
        )
        // This gap comes before the dropdown.
        Spacer(modifier = Modifier.height(16.dp))
        // The dropdown shows selectedState rather than a field of ui, so the caller's
        // write is what moves the visible selection; the view model is told separately so both
        // stay in step.
        FloatingLabeledDropDown(
            value = selectedState,
            onValueChange = { newState: String ->
                onSelectedStateChange(newState)
                viewModel.updateState(
                    newState
                )
            },
            label = "State",
            options = stateOptions,
        )
        // This gap comes after the dropdown.
        Spacer(modifier = Modifier.height(16.dp))
        // The number keyboard only shapes input: this field passes any text to updateZip, and
        // validateZipCode judges it on save.
        FloatingLabeledTextField(
            value = ui.zip,
            onValueChange = { zip: String ->
                viewModel.updateZip(
                    zip
                )
            },
            label = "Zip Code",
            placeholder = "Zip",
            isError = zipError != null,
            errorMessage = zipError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        // This gap comes before the phone field.
        Spacer(modifier = Modifier.height(16.dp))
        // The phone keyboard is likewise only a hint; the number is checked by validatePhoneNumber
        // when saving.
        FloatingLabeledTextField(
            value = ui.phone,
            onValueChange = { phone: String ->
                viewModel.updatePhone(
                    phone
                )
            },
            label = "Phone Number",
            placeholder = "Phone",
            isError = phoneError != null,
            errorMessage = phoneError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
        // This gap comes before the email field.
        Spacer(modifier = Modifier.height(16.dp))
        // No keyboardOptions are given, so the default keyboard is used; the address is checked by
        // validateEmail on save.
        FloatingLabeledTextField(
            value = ui.email,
            onValueChange = { email: String ->
                viewModel.updateEmail(
                    email
                )
            },
            label = "Email",
            placeholder = "Email",
            isError = emailError != null,
            errorMessage = emailError,
        )
        // This gap comes before the website field.
        Spacer(modifier = Modifier.height(16.dp))
        // The web address is checked on save by validateWebAddress, and its error shows here.
        FloatingLabeledTextField(
            value = ui.website,
            onValueChange = { website: String ->
                viewModel.updateWebsite(
                    website
                )
            },
            label = "Website",
            placeholder = "Website",
            isError = websiteError != null,
            errorMessage = websiteError,
        )
        // This gap comes before the notes field.
        Spacer(modifier = Modifier.height(16.dp))
        // Notes are shown at least eight lines tall and have no error state.
        FloatingLabeledTextField(
            value = ui.notes,
            onValueChange = { notes: String ->
                viewModel.updateNotes(
                    notes
                )
            },
            label = "Notes",
            placeholder = "Notes",
            minLines = 8,
        )
        // A wider 24dp gap sets the photo section apart from the fields.
        Spacer(modifier = Modifier.height(24.dp))
        // This is the heading of the photo section.
        Text(
            text = "Vendor Photo (Optional)",
            fontWeight = FontWeight.SemiBold,
        )
        // A small gap sits under the heading.
        Spacer(modifier = Modifier.height(8.dp))
        // The row puts 8dp between the Select and Remove buttons.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Clicking only asks the caller to set showPhotoPicker; the dialog opens once that
            // true comes back in.
            Button(
                onClick = { onShowPhotoPickerChange(true) },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                // The button's label is drawn in the theme's onPrimary colour.
                Text("Select Photo")
            }
            // Shown when a photo is picked or a stored one exists.
            if (hasPhoto) {
                // The Remove button uses the secondary colours, so it stands apart from Select.
                Button(
                    onClick = {
                        // A freshly picked photo is discarded first; otherwise deleting the stored one is confirmed
                        if (photoUri != null) {
                            // With the selection cleared and a stored photo, the preview
                            // falls back to the stored photo on the next recomposition.
                            onPhotoUriChange(null)
                        } else {
                            // Only this branch concerns the stored photo, and it only raises the
                            // caller's delete dialog flag; nothing is deleted from here.
                            onShowDeleteDialogChange(true)
                        }
                    },
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.secondary,
                        contentColor = MaterialTheme.colorScheme.onSecondary,
                    ),
                ) {
                    // The button's label is drawn in the theme's onSecondary colour.
                    Text("Remove Photo")
                }
            }
        }
        // Visibility is driven entirely by showPhotoPicker. The first callback resets it, and
        // the second only records the chosen uri.
        SingleImagePickerDialog(
            showPhotoPicker,
            {
                // Without this reset, showPhotoPicker would stay true and the dialog would keep
                // being shown.
                onShowPhotoPickerChange(false)
            },
            { uri ->
                onPhotoUriChange(uri)
            }
        )
        // This gap separates the dialog area from the preview.
        Spacer(modifier = Modifier.height(8.dp))
        // Copied into a local val so the null check reads as in the rest of the form.
        val uri = photoUri
        // A picked photo takes priority over the stored one. For example, with both present the
        // picked image shows; after Remove clears photoUri, the stored photo shows instead.
        if (uri != null) {
            // rememberAsyncImagePainter loads the picked content Uri asynchronously, so the 150dp
            // preview can be blank until the image has loaded.
            Image(
                painter = rememberAsyncImagePainter(uri),
                contentDescription = "Selected Photo",
                modifier = Modifier
                    .size(150.dp)
                    .clip(CircleShape)
                    .clip(MaterialTheme.shapes.medium),
            )
        } else if (hasPhoto) {
            // The stored photo is loaded from ui.photoUrl and appears only while no new photo is
            // picked.
            Image(
                painter = rememberAsyncImagePainter(ui.photoUrl),
                contentDescription = "Current Vendor Photo",
                modifier = Modifier
                    .size(150.dp)
                    .clip(CircleShape)
                    .clip(MaterialTheme.shapes.medium),
            )
        }
    }
}

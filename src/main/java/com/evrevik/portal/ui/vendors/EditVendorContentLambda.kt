package com.evrevik.portal.ui.vendors

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.runtime.MutableState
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
 * Holds state handles shared with the caller. Text fields read vendorState and write back only
 * through the view model, while errors, dialog flags and the picked photo live in the passed-in
 * states.
 */
internal class EditVendorContentLambda(
    private val vendorState: VendorUiState,
    private val viewModel: VendorsViewModel,
    private val nameError: MutableState<String?>,
    private val selectedStateId: MutableState<String>,
    private val stateOptions: MutableState<List<Pair<String, String>>>,
    private val zipError: MutableState<String?>,
    private val phoneError: MutableState<String?>,
    private val emailError: MutableState<String?>,
    private val websiteError: MutableState<String?>,
    private val hasActualPhoto: Boolean,
    private val showImagePicker: MutableState<Boolean>,
    private val selectedPhotoUri: MutableState<Uri?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(standardCard: ColumnScope) {
        Column {
            // Controlled field: typed text appears only once the view model updates
            // vendorState.name.
            FloatingLabeledTextField(
                value = vendorState.name,
                onValueChange = { name: String ->
                    viewModel.updateName(
                        name
                    )
                },
                label = "Name",
                placeholder = "Name",
                isError = nameError.value != null,
                errorMessage = nameError.value,
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.address1,
                onValueChange = { address1: String ->
                    viewModel.updateAddress1(
                        address1
                    )
                },
                label = "Address",
                placeholder = "Address",
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.address2,
                onValueChange = { address2: String ->
                    viewModel.updateAddress2(
                        address2
                    )
                },
                label = "Suite/Apartment/Etc",
                placeholder = "Suite/Apartment/Etc",
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.city,
                onValueChange = { city: String ->
                    viewModel.updateCity(
                        city
                    )
                },
                label = "City",
                placeholder = "City",
            )
            Spacer(modifier = Modifier.height(16.dp))
            val str3 = "State"
            // The dropdown shows selectedStateId rather than a field of vendorState, so the local
            // write is what moves the visible selection; the view model is told separately so both
            // stay in step.
            FloatingLabeledDropDown(
                value = selectedStateId.value,
                onValueChange = { newState: String ->
                    selectedStateId.value = newState
                    viewModel.updateState(
                        newState
                    )
                },
                label = str3,
                options = stateOptions.value,
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.zip,
                onValueChange = { zip: String ->
                    viewModel.updateZip(
                        zip
                    )
                },
                label = "Zip Code",
                placeholder = "Zip",
                isError = zipError.value != null,
                errorMessage = zipError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.phone,
                onValueChange = { phone: String ->
                    viewModel.updatePhone(
                        phone
                    )
                },
                label = "Phone Number",
                placeholder = "Phone",
                isError = phoneError.value != null,
                errorMessage = phoneError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.email,
                onValueChange = { email: String ->
                    viewModel.updateEmail(
                        email
                    )
                },
                label = "Email",
                placeholder = "Email",
                isError = emailError.value != null,
                errorMessage = emailError.value,
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.website,
                onValueChange = { website: String ->
                    viewModel.updateWebsite(
                        website
                    )
                },
                label = "Website",
                placeholder = "Website",
                isError = websiteError.value != null,
                errorMessage = websiteError.value,
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = vendorState.notes,
                onValueChange = { notes: String ->
                    viewModel.updateNotes(
                        notes
                    )
                },
                label = "Notes",
                placeholder = "Notes",
                minLines = 8,
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Vendor Photo (Optional)",
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Button(
                    onClick = { showImagePicker.value = true },
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                ) {
                    Text("Select Photo")
                }
                // Shown only when a stored photo exists, so a photo picked for a vendor without
                // one has no remove control here.
                if (hasActualPhoto) {
                    Button(
                        onClick = {
                            // A freshly picked photo is discarded first; otherwise deleting the stored one is confirmed
                            if (selectedPhotoUri.value != null) {
                                // With the selection cleared and hasActualPhoto true, the preview
                                // falls back to the stored photo on the next recomposition.
                                selectedPhotoUri.value = null
                            } else {
                                showDeleteConfirmDialog.value = true
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary,
                            contentColor = MaterialTheme.colorScheme.onSecondary,
                        ),
                    ) {
                        Text("Remove Photo")
                    }
                }
            }
            // Visibility is driven entirely by showImagePicker. The first callback resets it, and
            // the second only records the chosen uri.
            SingleImagePickerDialog(
                showImagePicker.value,
                {
                    showImagePicker.value = false
                },
                { uri ->
                    selectedPhotoUri.value = uri
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Copied into a local val so the null check smart-casts; a MutableState's value cannot
            // be smart-cast directly.
            val uri = selectedPhotoUri.value
            // A freshly picked photo takes precedence over the stored photoUrl. With neither
            // present, no image is drawn.
            if (uri != null) {
                // Both clips apply and intersect, so the visible image is never larger than the
                // 150 dp circle.
                Image(
                    painter = rememberAsyncImagePainter(uri),
                    contentDescription = "Selected Photo",
                    modifier = Modifier
                        .size(150.dp)
                        .clip(CircleShape)
                        .clip(MaterialTheme.shapes.medium),
                )
            } else if (hasActualPhoto) {
                Image(
                    painter = rememberAsyncImagePainter(vendorState.photoUrl),
                    contentDescription = "Current Vendor Photo",
                    modifier = Modifier
                        .size(150.dp)
                        .clip(CircleShape)
                        .clip(MaterialTheme.shapes.medium),
                )
            }
        }
    }
}

/*
 * Validates the vendor form held in ui and, only when every check passes, saves it through
 * saveVendor and then uploads a picked photo. Control starts in the submit callback, which runs
 * five validators and sends each field's message to its error callback. It then raises the saving
 * flag before the save, and every branch of the save, upload and failure callbacks lowers it
 * again. The button's busy look follows isSaving, so the caller must feed the value it gets from
 * onSavingChange back in for "Saving..." to show.
 */
package com.evrevik.portal.ui.vendors

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.VendorUiState
import com.evrevik.portal.utils.MediaStoreUtils
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.utils.validatePhoneNumber
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateWebAddress
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.VendorsViewModel

/**
 * Save button for the vendor edit screen. The error states, the saving flag and the selected photo
 * belong to the caller; this only reports changes to them through the on*Change callbacks.
 */
@Composable
internal fun EditVendorActions(
    ui: VendorUiState,
    viewModel: VendorsViewModel,
    vendorId: Int,
    context: Context,
    toastViewModel: ToastViewModel,
    photoUri: Uri?,
    isSaving: Boolean,
    onSavingChange: (Boolean) -> Unit,
    onSaveErrorChange: (String?) -> Unit,
    onNameErrorChange: (String?) -> Unit,
    onZipErrorChange: (String?) -> Unit,
    onPhoneErrorChange: (String?) -> Unit,
    onEmailErrorChange: (String?) -> Unit,
    onWebsiteErrorChange: (String?) -> Unit,
) {
    // Arrangement.End pushes the single button to the right edge of the full-width row.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.End
    ) {
        // Results are kept as key and result pairs and looked up by key afterwards; each of the
        // five keys is added once, so firstOrNull always finds it. All five error callbacks run on
        // every press, before the allValid check, so messages appear even when nothing is saved.
        // For example, if only the email fails, onEmailErrorChange gets its message, the others
        // get their own results' messages, and no save starts.
        PrimarySubmitButton(
            onSubmit = {
                val validationResults: MutableList<Pair<String, ValidationResult>> = mutableListOf()
                validationResults += "name" to validateRequiredField(ui.name, "Name is required")
                validationResults += "zip" to validateZipCode(ui.zip, "Enter a valid zip code", true)
                validationResults += "phone" to validatePhoneNumber(ui.phone, "Enter a valid phone number", true)
                validationResults += "email" to validateEmail(ui.email, "Enter a valid email address", true)
                validationResults += "website" to validateWebAddress(ui.website, "Enter a valid web address", true)

                onNameErrorChange(validationResults.firstOrNull { (key, _) -> key == "name" }?.second?.errorMessage)
                onZipErrorChange(validationResults.firstOrNull { (key, _) -> key == "zip" }?.second?.errorMessage)
                onPhoneErrorChange(validationResults.firstOrNull { (key, _) -> key == "phone" }?.second?.errorMessage)
                onEmailErrorChange(validationResults.firstOrNull { (key, _) -> key == "email" }?.second?.errorMessage)
                onWebsiteErrorChange(validationResults.firstOrNull { (key, _) -> key == "website" }?.second?.errorMessage)

                val allValid = validationResults.all { (_, result) -> result.isValid }
                if (allValid) {
                    // This is raised before the request so the button shows its submitting text
                    // while the save runs; each path below sets it back to false.
                    onSavingChange(true)

                    // The arguments are positional, so their order must match saveVendor's
                    // parameters: the id, ui's fields ending with photoUrl, then a success
                    // callback with a message and a failure callback with an error.
                    saveVendor(
                        viewModel, vendorId,
                        ui.name, ui.address1, ui.address2, ui.city,
                        ui.state, ui.zip, ui.phone, ui.email,
                        ui.website, ui.notes, ui.photoUrl,
                        { saveMessage ->
                            onSaveErrorChange(null)
                            // With a photo, the saving flag stays up through the upload, and the
                            // save's own message is never shown, only the upload's result.
                            if (photoUri != null) {
                                // The photo upload starts only after the vendor record
                                // saved, so a failed save never uploads.
                                val uploadFile = MediaStoreUtils.getFileFromUri(context, photoUri)
                                // getFileFromUri gives null when the Uri can't be read; the vendor
                                // is then already saved, but nothing is uploaded.
                                if (null != uploadFile) {
                                    // The upload uses the same vendorId as the save, with a
                                    // success callback and an error callback, each taking a
                                    // message.
                                    viewModel.uploadVendorPhoto(vendorId, uploadFile,
                                        { uploadMessage ->
                                            onSavingChange(false)
                                            // The view model is asked to load this vendor again
                                            // once the photo is stored.
                                            viewModel.getVendor(vendorId)
                                            // The upload's message is shown as a success toast.
                                            toastViewModel.showToast(uploadMessage, ToastType.Success)
                                        },
                                        { uploadError ->
                                            onSavingChange(false)
                                            // An upload failure is only a warning, because the
                                            // vendor record itself was already saved.
                                            toastViewModel.showToast(uploadError, ToastType.Warning) }
                                    )
                                } else {
                                    // The flag must also be lowered on this path, or the button
                                    // would stay in its submitting state.
                                    onSavingChange(false)
                                    // This warning replaces the save's success message, telling
                                    // the user the record saved but the photo did not.
                                    toastViewModel.showToast("Vendor saved, but failed to process photo!", ToastType.Warning)
                                }
                            } else {
                                // Without a photo, the save's success ends the whole action here.
                                onSavingChange(false)
                                // The save's own message is shown as a success toast.
                                toastViewModel.showToast(saveMessage, ToastType.Success)
                            }
                        },
                        { saveError ->
                            onSavingChange(false)
                            // This hands the error to the caller, which can pass it back to
                            // EditVendorFields as saveError to show above the fields.
                            onSaveErrorChange(saveError)
                            // The same error is also raised as an error toast.
                            toastViewModel.showToast(saveError, ToastType.Error)
                        }
                    )
                }
            },
            isSubmitting = isSaving,
            submitText = "Save Vendor",
            submittingText = "Saving..."
        )
    }
}

package com.evrevik.portal.ui.vendors

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
 * belong to the caller; this class only writes them.
 */
private class EditVendorSaveContent(
    private val vendorState: VendorUiState,
    val viewModel: VendorsViewModel,
    val vendorID: Int,
    val context: Context,
    val toastViewModel: ToastViewModel,
    val nameError: MutableState<String?>,
    val zipError: MutableState<String?>,
    val phoneError: MutableState<String?>,
    val emailError: MutableState<String?>,
    val websiteError: MutableState<String?>,
    val saving: MutableState<Boolean>,
    val selectedPhotoUri: MutableState<Uri?>
) {
    /**
     * invoke lets an instance be called like a composable. The column scope is passed in
     * explicitly.
     */
    @Composable
    operator fun invoke(colScope: ColumnScope)
    {
        colScope.apply {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // Every validator runs before any error state is set, so all bad fields are marked
                // on one submit. Each error state is overwritten on every submit.
                PrimarySubmitButton(
                    onSubmit = {
                        val validationResults: MutableList<Pair<String, ValidationResult>> = mutableListOf()
                        validationResults += "name" to validateRequiredField(vendorState.name, "Name is required")
                        validationResults += "zip" to validateZipCode(vendorState.zip, "Category is required", true)
                        validationResults += "phone" to validatePhoneNumber(vendorState.phone, "Enter a valid phone number", true)
                        validationResults += "email" to validateEmail(vendorState.email, "Enter a valid email address", true)
                        validationResults += "website" to validateWebAddress(vendorState.website, "Enter a valid web address", true)

                        nameError.value = validationResults.firstOrNull { (key, _) -> key == "name" }?.second?.errorMessage
                        zipError.value = validationResults.firstOrNull { (key, _) -> key == "zip" }?.second?.errorMessage
                        phoneError.value = validationResults.firstOrNull { (key, _) -> key == "phone" }?.second?.errorMessage
                        emailError.value = validationResults.firstOrNull { (key, _) -> key == "email" }?.second?.errorMessage
                        websiteError.value = validationResults.firstOrNull { (key, _) -> key == "website" }?.second?.errorMessage

                        val hasErrors = validationResults.all { (_, result) -> result.isValid }
                        if (hasErrors) {
                            // Saving runs only when every validation result is valid. The flag
                            // stays true until the last callback of each path resets it, so the
                            // button shows "Saving..." through both the save and any photo upload.
                            saving.value = true

                            saveVendor(
                                viewModel, vendorID,
                                vendorState.name, vendorState.address1, vendorState.address2, vendorState.city,
                                vendorState.state, vendorState.zip, vendorState.phone, vendorState.email,
                                vendorState.website, vendorState.notes, vendorState.photoUrl,
                                { saveMessage ->
                                    if (selectedPhotoUri.value != null) {
                                        // The photo upload starts only after the vendor record
                                        // saved, so a failed save never uploads. The !! relies on
                                        // the null check just above.
                                        val uploadFile = MediaStoreUtils.getFileFromUri(context, selectedPhotoUri.value!!)
                                        // If no file can be made from the Uri, the vendor is
                                        // already saved, so this path reports a warning, not an
                                        // error.
                                        if (null != uploadFile) {
                                            viewModel.uploadVendorPhoto(vendorID, uploadFile,
                                                { uploadMessage ->
                                                    saving.value = false
                                                    // The vendor is refetched only after a successful
                                                    // upload.
                                                    viewModel.getVendor(vendorID)
                                                    toastViewModel.showToast(uploadMessage, ToastType.Success)
                                                },
                                                { uploadError ->
                                                    saving.value = false
                                                    // An upload failure is a warning because the vendor
                                                    // record itself was saved.
                                                    toastViewModel.showToast(uploadError, ToastType.Warning) }
                                            )
                                        } else {
                                            saving.value = false
                                            toastViewModel.showToast("Vendor saved, but failed to process photo!", ToastType.Warning)
                                        }
                                    } else {
                                        saving.value = false
                                        // saveMessage is shown only when no photo was chosen. With
                                        // a photo, the toast shows the upload result instead.
                                        toastViewModel.showToast(saveMessage, ToastType.Success)
                                    }
                                },
                                { saveError ->
                                    saving.value = false
                                    toastViewModel.showToast(saveError, ToastType.Error)
                                }
                            )
                        }
                    },
                    isSubmitting = saving.value,
                    submitText = "Save Vendor",
                    submittingText = "Saving..."
                )
            }
        }
    }
}

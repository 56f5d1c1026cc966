/*
 * Shows a dialog where the user picks several documents, chooses a security level and uploads the
 * files one at a time through a suspend function supplied by the caller, with a progress bar under
 * each file name. The first overload merges its alias parameters into one set of values and loads
 * the user's access level through the view model. That level decides which security options are
 * offered. The file picker adds URIs to a state list that the Upload coroutine works through, and
 * the coroutine then calls the completion callback and closes the dialog. The second overload maps
 * the employee form's parameters onto the first, and getAttachmentDisplayName supplies each file's
 * label.
 */
package com.evrevik.portal.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.shared.getAttachmentsOptions
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * uploadFunction receives the file, the chosen security level and parentID, in that order, and
 * reports whether the upload succeeded. The screens show the dialog with show, showDialog or
 * isVisible, name parentID employeeId, quoteID or workOrderId, the upload onUpload and the
 * completion onRefresh.
 */
@Composable
fun UploadAttachmentsDialog(
    visible: Boolean = false,
    onDismiss: () -> Unit,
    parentID: String = "",
    context: Context,
    uploadFunction: (suspend (Uri, String, String) -> Boolean)? = null,
    securityDefault: String? = "All",
    onUploadComplete: (() -> Unit)? = null, // Callback to notify when uploads finish
    show: Boolean = false,
    showDialog: Boolean = false,
    isVisible: Boolean = false,
    quoteID: String? = null,
    workOrderId: String? = null,
    onUpload: (suspend (Uri, String, String) -> Boolean)? = null,
    onRefresh: (() -> Unit)? = null,
) {
    // The dialog shows when any of the four flags is true, so show = true with the rest false
    // still opens it.
    @Suppress("NAME_SHADOWING")
    val visible = visible || show || showDialog || isVisible
    // quoteID takes precedence over workOrderId, which takes precedence over parentID. For
    // example, quoteID null, workOrderId "W1" and parentID "" give "W1".
    @Suppress("NAME_SHADOWING")
    val parentID = quoteID ?: workOrderId ?: parentID
    // uploadFunction takes precedence over onUpload. If both are null, every file reports failure
    // and stays in the list at zero progress.
    val upload: suspend (Uri, String, String) -> Boolean =
        uploadFunction ?: onUpload ?: { _, _, _ -> false }
    // onUploadComplete takes precedence over onRefresh, and with neither the completion step does
    // nothing.
    @Suppress("NAME_SHADOWING")
    val onUploadComplete = onUploadComplete ?: onRefresh ?: {}
    val userPreferences = remember { UserPreferences(context) }
    val userService = RetrofitClient.createService(UserService::class.java)
    val userViewModelFactory = UserViewModelFactory(userService, userPreferences)
    // viewModel returns the instance held by the current ViewModelStoreOwner, so the factory is
    // only used when no instance exists yet.
    val userViewModel: UserViewModel = viewModel(factory = userViewModelFactory)

    // Everything remembered below this return leaves the composition while the dialog is hidden,
    // so reopening it starts with no files, no progress and a fresh access-level lookup.
    if (!visible) return // Only show dialog if visible is true

    // This stays empty until getAccessLevel calls back, so the first options come from an empty
    // level.
    val accessLevel = remember {
        mutableStateOf("")
    }


    // The key Unit runs this once each time the dialog enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { level ->
            accessLevel.value = level
        }
    }


    // List to store selected file URIs
    val fileUris = remember { mutableStateListOf<Uri>() }

    // File Picker Launcher
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.OpenMultipleDocuments()) { uris: List<Uri> ->
        fileUris.addAll(uris) // Add all selected file URIs
    }

    // State to track uploading process
    val isUploading = remember { mutableStateOf(false) }

    // State to track progress of each file
    val fileProgress = remember { mutableStateMapOf<Uri, Int>() }

    // This is recomputed on each recomposition, so the menu changes once the access level arrives.
    val attachmentsOptions = getAttachmentsOptions(accessLevel.value)

    // Dropdown state
    val selectedSecurity = remember { mutableStateOf(securityDefault ?: "All") }

    // Custom Upload Dialog
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.background,
            tonalElevation = 4.dp
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(text = "Upload Attachments", style = MaterialTheme.typography.titleLarge)

                Spacer(modifier = Modifier.height(12.dp))

                Button(
                    onClick = { launcher.launch(arrayOf("*/*")) },
                    enabled = !isUploading.value
                ) {
                    Text("Select Files")
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Security level picker
                var expanded by remember { mutableStateOf(false) }
                Box {
                    TextButton(onClick = { expanded = true }, enabled = !isUploading.value) {
                        // The ifEmpty fallback only affects this label, not the value sent with
                        // the upload.
                        Text("Security: ${selectedSecurity.value.ifEmpty { securityDefault ?: "All" }}")
                    }
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        // Choosing an option only updates the selection. It takes effect for any
                        // file whose upload starts after the change.
                        attachmentsOptions.forEach { option ->
                            DropdownMenuItem(
                                text = { Text(option) },
                                onClick = {
                                    selectedSecurity.value = option
                                    expanded = false
                                }
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Selected files with their upload progress
                fileUris.forEach { uri ->
                    Text(text = getAttachmentDisplayName(context, uri))
                    // Progress is only ever 0 or 100, written once a file's upload returns, so the
                    // bar is either empty or full (100 / 100f = 1f).
                    LinearProgressIndicator(
                        progress = { (fileProgress[uri] ?: 0) / 100f },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }

                Spacer(modifier = Modifier.height(12.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    TextButton(onClick = onDismiss, enabled = !isUploading.value) {
                        Text("Cancel")
                    }
                    Button(
                        onClick = {
                            isUploading.value = true
                            CoroutineScope(Dispatchers.IO).launch {
                                // The files are uploaded in list order, and each upload finishes
                                // before the next one starts.
                                val iterator = fileUris.iterator()
                                while (iterator.hasNext()) {
                                    val uri = iterator.next()
                                    // The current selection and the merged parentID are passed in
                                    // the order the upload function expects: file, security level,
                                    // parent.
                                    val success = upload(uri, selectedSecurity.value, parentID)
                                    withContext(Dispatchers.Main) {
                                        // The state map and list are changed on the main
                                        // dispatcher. A successful file is removed from the list,
                                        // which hides its row, while a failed file stays listed at
                                        // 0.
                                        fileProgress[uri] = if (success) 100 else 0
                                        if (success) {
                                            iterator.remove()
                                        }
                                    }
                                }
                                // This runs after every file has been tried, even when some
                                // failed. The flag is reset, then the completion is called, and
                                // then the dialog is dismissed.
                                withContext(Dispatchers.Main) {
                                    isUploading.value = false
                                    onUploadComplete()
                                    onDismiss()
                                }
                            }
                        },
                        enabled = fileUris.isNotEmpty() && !isUploading.value
                    ) {
                        Text("Upload")
                    }
                }
            }
        }
    }
}

/**
 * The employees' form: the upload is uploadAttachment and onUpload is the completion.
 */
@Composable
fun UploadAttachmentsDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    employeeId: String,
    context: Context,
    uploadAttachment: suspend (Uri, String, String) -> Boolean,
    onUpload: () -> Unit
) = UploadAttachmentsDialog(
    visible = show, onDismiss = onDismiss, parentID = employeeId, context = context,
    uploadFunction = uploadAttachment, onUploadComplete = onUpload
)

/**
 * The query uses a null projection and returns "Unknown" when the resolver gives no cursor or the
 * cursor has no rows.
 */
fun getAttachmentDisplayName(context: Context, uri: Uri): String {
    val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return "Unknown"
    // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column.
    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
    var name: String? = "Unknown"
    if (cursor.moveToFirst()) {
        name = cursor.getString(nameIndex)
    }
    // The cursor is closed before returning, on every path that opened one.
    cursor.close()
    return name!!
}

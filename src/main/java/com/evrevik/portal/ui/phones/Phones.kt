/*
 * Shows a client's phone numbers in a card where the user can add, edit and delete them, with
 * toasts reporting each result. Phones finds the signed-in user from the token, takes that user's
 * parentID as the client ID, and loads that client's phones. It shows a spinner whenever the
 * phones view model reports loading. PhonesContent connects the view model's add, save and delete
 * calls to toasts, and each success bumps a counter that Phones watches to reload the list.
 * ContactPhonesSection owns the form state, builds each PhonesModel through buildPhoneModel and
 * then clears the form through resetPhoneForm.
 */
package com.evrevik.portal.ui.phones

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ClientPhonesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Displays phone numbers for a client.
 *
 * @param viewModel Phones view model
 */
@Composable
fun Phones(viewModel: ClientPhonesViewModel, clientsViewModel: ClientsViewModel, userViewModel: UserViewModel) {
    // The user effect below is keyed on this value, so each new user seen on recomposition
    // re-derives clientID.
    val user = userViewModel.currentUser.value
    // Starts empty, and stays empty until a user arrives; the phone load below skips a blank ID.
    var clientID by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()

    // Runs once per entry into composition. If TokenManager gives no user ID, nothing is fetched,
    // clientID stays empty and no phones ever load.
    LaunchedEffect(Unit)
    { TokenManager.getUserId()?.let { userViewModel.getUser(it) } }

    // clientID is set before getClient runs, so a getClient that throws still leaves the ID set
    // and the phone load still fires. The exception is swallowed silently.
    LaunchedEffect(user)
    { user?.let { try { clientID = it.parentID; clientsViewModel.getClient(clientID) } catch (_: Exception) {} } }

    // Loads once clientID is known: a load for the initial empty clientID would hold the loading
    // flag, and the load for the user's client that follows would be dropped.
    LaunchedEffect(clientID)
    { if (clientID.isNotBlank()) try { viewModel.loadPhones(clientID) } catch (_: Exception) {} }

    // Each successful add, save or delete bumps addedCount, which reloads the phones. It is kept
    // here, outside the Crossfade, because the change itself shows the spinner: the bump comes while
    // PhonesContent is away (and PhonesContent coming back must not load again).
    val addedCount = remember { mutableIntStateOf(0) }
    // The check for a value above zero keeps the first composition, where the count is 0, from
    // loading a second time. Each later bump reloads with whatever clientID is current.
    LaunchedEffect(addedCount.intValue)
    { if (addedCount.intValue > 0) viewModel.loadPhones(clientID) }

    // While loading is true, PhonesContent leaves composition, so everything remembered below it,
    // including the form fields in ContactPhonesSection, starts fresh when the list comes back.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Loading phones...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Passes the MutableIntState object itself, not its value, so the callbacks inside can
            // increment the counter this composable watches.
            PhonesContent(clientID, viewModel, addedCount)
        }
    }
}

/**
 * Displays the list of phone numbers or an empty state.
 *
 * @param clientID The active client's ID
 * @param model The phones view model
 */
@Composable
private fun PhonesContent(clientID: String, model: ClientPhonesViewModel, addedCount: MutableIntState) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner. The same toast
    // view model is therefore used again when PhonesContent returns after a reload's spinner.
    val toastViewModel: ToastViewModel = viewModel()
    // Recomposes the section whenever the view model publishes a new list.
    val phones by model.phones.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize().padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An empty list shows its message inside the section, under the form, so the first
                // phone can be added too.
                run {
                    // On success the toast is shown first and then the counter is bumped, which
                    // starts the reload. Errors only toast, and the list is left as it is.
                    // addedCount needs no key because Phones always passes the same remembered
                    // object.
                    val onAddPhone    = remember(model, toastViewModel) { { phone: PhonesModel ->
                        model.addPhone(phone,
                            { msg -> toastViewModel.showToast(msg, ToastType.Success); addedCount.intValue++ },
                            { err -> toastViewModel.showToast(err, ToastType.Error) })
                        }
                    }
                    // Same success and error handling as adding, but it calls savePhone for an
                    // existing phone.
                    val onSavePhone   = remember(model, toastViewModel) { { phone: PhonesModel ->
                        model.savePhone(phone,
                            { msg -> toastViewModel.showToast(msg, ToastType.Success); addedCount.intValue++ },
                            { err -> toastViewModel.showToast(err, ToastType.Error) })
                    }
                    }
                    // Deletes by phoneID alone; the rest of the model is not sent.
                    val onDeletePhone = remember(model, toastViewModel) { { phone: PhonesModel ->
                        model.deletePhone(phone.phoneID,
                            { msg -> toastViewModel.showToast(msg, ToastType.Success); addedCount.intValue++ },
                            { err -> toastViewModel.showToast(err, ToastType.Error) })
                        }
                    }
                    // clientID becomes contactID, which stamps parentID on each phone that is
                    // built.
                    ContactPhonesSection(phones, clientID, onAddPhone, onSavePhone, onDeletePhone)
                }
            }
        }
        // The dismiss lambda is remembered so ToastHost gets a stable callback across
        // recompositions.
        ToastHost(toasts = toastViewModel.toasts, onDismiss = remember(toastViewModel) { { id: Int -> toastViewModel.dismissToast(id) } })
    }
}

/**
 * Shared screen for managing phone numbers for a client or contact.
 * This composable handles UI, dialogs, form state, and user interactions.
 * Data persistence is delegated to [onAddPhone], [onEditPhone], and [onDeletePhone].
 */
@Composable
private fun ContactPhonesSection(list: List<PhonesModel>, contactID: String, onAddPhone: (PhonesModel) -> Unit, onEditPhone: (PhonesModel) -> Unit, onDeletePhone: (PhonesModel) -> Unit) {
    // Null means add mode. Any phone set here switches the footer to Cancel and Save, and that
    // phone becomes the base that is copied on save.
    var editingPhone by remember { mutableStateOf<PhonesModel?>(null) }
    var phoneNumber  by remember { mutableStateOf("") }
    var extension    by remember { mutableStateOf("") }
    var phoneName    by remember { mutableStateOf("") }
    var customName   by remember { mutableStateOf("") }
    // A non-null value opens the delete dialog for that phone. Setting it back to null closes the
    // dialog.
    var deletingPhone by remember { mutableStateOf<PhonesModel?>(null) }
    // Both type options go only to the header. buildPhoneModel reads phoneName and customName
    // instead, and resetPhoneForm leaves these two unchanged.
    var phoneTypeOption by remember { mutableStateOf<String?>(null) }
    var customTypeOption by remember { mutableStateOf<String?>(null) }

    // Each pair is a stored value and its label. The empty value goes with the "Choose..."
    // placeholder.
    val phoneTypes = listOf("" to "Choose...", "Cell" to "Cell", "Home" to "Home",
        "Office" to "Office", "Main" to "Main", "Fax" to "Fax", "Custom" to "Custom")

    StandardCard(
        title = { Text("Phone Numbers") },
        header = { ContactPhonesSectionHeader(phoneTypes = phoneTypes, list = list, phoneNumber = phoneNumber, phoneTypeOption = phoneTypeOption,
            phoneName = phoneName, setPhoneNumber = { phoneNumber = it }, setExtension = { extension = it },
            setPhoneTypeOption = { phoneTypeOption = it }, setPhoneName = { phoneName = it }, setCustomTypeOption = { customTypeOption = it },
            setCustomName = { customName = it }, setEditingPhone = { editingPhone = it }, setDeletingPhone = { deletingPhone = it },
            extension = extension, customName = customName, customTypeOption = customTypeOption) },
        footer = {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // The footer buttons depend only on whether a phone is being edited.
                if (editingPhone != null) {
                    // Cancel drops out of edit mode and clears the five form fields without
                    // saving.
                    Button(onClick = { resetPhoneForm({ editingPhone = it }, { phoneNumber = it }, { extension = it }, { phoneName = it }, { customName = it }) },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary), shape = RoundedCornerShape(4.dp)) { Text("Cancel") }
                    Spacer(Modifier.width(8.dp))
                    // The lambda reads the delegated state at click time, so it uses the current
                    // form values even though only contactID and onEditPhone are keys.
                    val onSaveClick = remember(contactID, onEditPhone) {
                        {
                            // Copying from editingPhone keeps its phoneID and every field that
                            // buildPhoneModel does not set.
                            onEditPhone(buildPhoneModel(editingPhone, contactID, phoneNumber, extension, phoneName, customName))
                            // The form is cleared right after the callback is handed the model,
                            // whether or not the save succeeds. Success and failure show up only
                            // as toasts.
                            resetPhoneForm({ editingPhone = it }, { phoneNumber = it }, { extension = it }, { phoneName = it }, { customName = it })
                        }
                    }
                    Button(onClick = onSaveClick,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary), shape = RoundedCornerShape(4.dp)) { Text("Save") }
                } else {
                    // editingPhone is null in this branch, so buildPhoneModel starts from a new
                    // blank PhonesModel.
                    val onAddClick = remember(contactID, onAddPhone) {
                        {
                            onAddPhone(buildPhoneModel(editingPhone, contactID, phoneNumber, extension, phoneName, customName))
                            resetPhoneForm({ editingPhone = it }, { phoneNumber = it }, { extension = it }, { phoneName = it }, { customName = it })
                        }
                    }
                    Button(onClick = onAddClick,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary), shape = RoundedCornerShape(4.dp)) { Text("Add") }
                }
            }
        }
    )
    // Dismissing only clears deletingPhone. Confirming passes the phone to onDeletePhone and then
    // clears it, which closes the dialog either way.
    DeleteConfirmDialog(show = deletingPhone != null, title = "Delete Phone",
        message = "Are you sure you want to delete ${PublicFunctions.displayPhoneName(deletingPhone?.phoneName, deletingPhone?.customName)}?",
        onDismiss = { deletingPhone = null },
        onConfirm = remember(onDeletePhone) { { deletingPhone?.let { onDeletePhone(it) }; deletingPhone = null } })
}

/**
 * Builds or updates a [PhonesModel] based on form input.
 */
private fun buildPhoneModel(editingPhone: PhonesModel?, parentID: String, phoneNumber: String,
                            extension: String, phoneName: String, customName: String): PhonesModel {
    // Example: editing a Home phone with extension "12". If it is kept as Home, the names match
    // and "12" is kept. If it is switched to Cell, neither test holds and the extension becomes
    // null. A new Home phone compares "Home" with a null name, so it gets null. A new Office phone
    // with a blank extension gets null through ifBlank.
    return (editingPhone ?: PhonesModel(0, "", "", null, "", null)).copy(
        parentID = parentID,
        phoneName = phoneName,
        customName = if (phoneName == "Custom") customName else null,
        phoneNumber = phoneNumber,
        // A phone switched away from Office drops its extension; one that keeps its type keeps it.
        workExtension = if (phoneName == "Office" || phoneName == editingPhone?.phoneName)
            extension.ifBlank { null } else null
    )
}

/**
 * It takes setters rather than state, so the caller keeps ownership of the fields. It clears
 * editingPhone, number, extension, name and custom name in that order, which also returns the
 * footer to add mode.
 */
fun resetPhoneForm(setEditingPhone: (PhonesModel?) -> Unit, setPhoneNumber: (String) -> Unit,
                   setExtension: (String) -> Unit, setPhoneName: (String) -> Unit, setCustomName: (String) -> Unit) {
    setEditingPhone(null); setPhoneNumber(""); setExtension(""); setPhoneName(""); setCustomName("")
}

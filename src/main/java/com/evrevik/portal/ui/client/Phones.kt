/*
 * Shows a client's phone numbers, with a form to add, edit and delete them, and a header menu that
 * moves between the client's other screens. ClientPhones loads the access level, the client and
 * the phones, then switches between a spinner and PhonesContent according to the phone view
 * model's loading flow. PhonesContent passes add, edit and delete requests to that view model and
 * reports each result with a toast. On success it increments a counter owned by ClientPhones, and
 * that counter triggers a reload. ContactPhonesSection holds the form state, and buildPhoneModel
 * turns the form fields into the model that is sent.
 */
package com.evrevik.portal.ui.client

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
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientPhonesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ClientPhones(
    navController: NavController,
    clientID: String,
    viewModel: ClientPhonesViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // Null until the client view model emits a client, so the type can only be taken once it is
    // non-null.
    val client by clientsViewModel.client.collectAsState()
    // Stays empty until the first client arrives, so getClientViewOptions sees an empty type on
    // early compositions.
    var clientType by remember { mutableStateOf("") }
    // Filled by the getAccessLevel callback, and empty until then.
    var accessLevel by remember { mutableStateOf("") }
    // The phone view model's loading flag alone decides which branch the Crossfade shows.
    val isLoading by viewModel.loading.collectAsState()
    var isClientLoaded by remember { mutableStateOf(false) }

    // Runs again only when clientID changes. An exception from any call is swallowed, and because
    // the calls run in order, a throw from an earlier call skips the loads after it.
    LaunchedEffect(clientID) {
        try {
            userViewModel.getAccessLevel { accessLevel = it }
            clientsViewModel.getClient(clientID)
            viewModel.loadPhones(clientID)
        } catch (_: Exception) {}
    }
    // Take the client type only from the first loaded client
    LaunchedEffect(client) {
        // The flag keeps later emissions from overwriting clientType. If the client type changes
        // after the first load, this screen keeps the old value until it is composed again.
        if (!isClientLoaded && client != null) {
            isClientLoaded = true
            clientType = client!!.type
        }
    }
    // Each successful add, edit or delete bumps this counter, which reloads the phones. It is kept
    // here, outside the Crossfade, because the change itself shows the spinner: the bump comes while
    // PhonesContent is away.
    val refreshCount = remember { mutableIntStateOf(0) }
    // Keyed on the counter's value, so each increment cancels and restarts this effect once.
    LaunchedEffect(refreshCount.intValue) {
        // At zero the first effect has already started the load, so the initial composition does
        // not request the phones twice. The first successful add moves the counter from 0 to 1 and
        // reloads.
        if (refreshCount.intValue > 0) viewModel.loadPhones(clientID)
    }
    // The Crossfade removes PhonesContent while loading is shown, so everything it remembers (the
    // selected header and the form fields) is discarded and starts fresh when the content returns.
    Crossfade(targetState = isLoading) { loading ->
        if (loading)  {
            // Spinner and label centred on the whole screen while loading.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading phones...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Receives the MutableIntState itself rather than its value, so an increment made
            // inside PhonesContent changes state that lives on while PhonesContent is removed.
            PhonesContent(
                navController = navController,
                clientID = clientID,
                clientType = clientType,
                accessLevel = accessLevel,
                viewModel = viewModel,
                refreshCount = refreshCount
            )
        }
    }
   
}

@Composable
private fun PhonesContent(
    navController: NavController,
    clientID: String, 
    clientType: String, 
    accessLevel: String, 
    viewModel: ClientPhonesViewModel,
    refreshCount: MutableIntState) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner. The same
    // instance comes back each time the content re-enters, so its toast list survives the spinner
    // phase.
    val toastVM: ToastViewModel = viewModel()
    // The list is read from the view model's flow, so a reload replaces it here without any other
    // wiring.
    val phones by viewModel.phones.collectAsState()
    // Starts on this screen's own entry, which is how the menu marks where the user is.
    var selectedHeader by remember { mutableStateOf("Phone Numbers") }

    Column(modifier = Modifier.fillMaxSize()) {
        // The arguments are the selected entry, the options for this access level and client type,
        // an identity mapping that shows each option string as it is, and the selection handler.
        HeaderDropdown(
            selectedHeader,
            getClientViewOptions(accessLevel, clientType),
            { it },
            { option ->
                selectedHeader = option
                // Option strings must match those from getClientViewOptions exactly. An unmatched
                // string still updates selectedHeader but navigates nowhere. "Phone Numbers"
                // navigates to this same screen again.
                when (option) {
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The padded column holds only the phones card, which fills the area under the header.
            Column(
                modifier = Modifier.fillMaxSize().padding(8.dp)
            ) {
                // An empty list shows its message inside the section, under the form, so the first
                // phone can be added too.
                ContactPhonesSection(
                    phones = phones,
                    parentID = clientID,
                    onAddPhone = { phone ->
                        viewModel.addPhone(phone, 
                            onSuccess = { 
                                toastVM.showToast(it, ToastType.Success)
                                refreshCount.intValue += 1
                            }, 
                            onError = {
                                toastVM.showToast(it, ToastType.Error)
                            }
                        )
                    },
                    onEditPhone = { phone -> 
                        viewModel.savePhone(phone, 
                            onSuccess = {
                                toastVM.showToast(it, ToastType.Success)
                                refreshCount.intValue += 1
                            }, 
                            onError = {
                                toastVM.showToast(it, ToastType.Error)
                            })
                     },
                    onDeletePhone = { phone -> 
                        viewModel.deletePhone(phone.phoneID,
                            onSuccess = { 
                                toastVM.showToast(it, ToastType.Success)
                                refreshCount.intValue += 1
                            }, 
                            onError = {
                                toastVM.showToast(it, ToastType.Error)
                            })
                     }
                )
            }
        }
        // Dismissal sends the toast id back to the view model, which owns the list.
        ToastHost(toasts = toastVM.toasts, onDismiss = { id -> toastVM.dismissToast(id) })
    }
}

@Composable
private fun ContactPhonesSection(
    phones: List<PhonesModel>,
    parentID: String,
    onAddPhone: (PhonesModel) -> Unit,
    onEditPhone: (PhonesModel) -> Unit,
    onDeletePhone: (PhonesModel) -> Unit,
) {
    // A non-null value means the form is editing that phone, and it switches the buttons from Add
    // to Cancel and Save. The value is set inside ContactPhonesSectionContent, which receives this
    // state.
    val editingPhone = remember { mutableStateOf<PhonesModel?>(null) }
    val phoneNumber = remember { mutableStateOf("") }
    val extension = remember { mutableStateOf("") }
    val phoneName = remember { mutableStateOf("") }
    val customName = remember { mutableStateOf("") }
    // A non-null value opens the delete dialog for that phone. It is set by the section content
    // and cleared by both dialog actions.
    val phoneToDelete = remember { mutableStateOf<PhonesModel?>(null) }
    // Pairs of stored value and shown label. The empty value is the "Choose..." placeholder, and
    // only "Custom" makes buildPhoneModel keep the custom name.
    val phoneNameOptions = listOf(
        "" to "Choose...",
        "Cell" to "Cell",
        "Home" to "Home",
        "Office" to "Office",
        "Main" to "Main",
        "Fax" to "Fax",
        "Custom" to "Custom"
    )
    // Both error states are handed to ContactPhonesSectionContent, and nothing in this function
    // reads them.
    val phoneNumberError = remember { mutableStateOf<String?>(null) }
    val phoneNameError = remember { mutableStateOf<String?>(null) }
    // Only the five form fields are reset. phoneNumberError and phoneNameError are not passed in,
    // so they keep their last value.
    val resetForm = {
        resetPhoneForm(
            { editingPhone.value = it },
            { phoneNumber.value = it },
            { extension.value = it },
            { phoneName.value = it },
            { customName.value = it }
        )
    }
    // The card gets its title, the form and list, and a row of buttons that depends on whether a
    // phone is being edited.
    StandardCard(
        header = { cardHeader() },
        content = {
            ContactPhonesSectionContent(
                phones = phones,
                phoneNumber = phoneNumber,
                phoneNumberError = phoneNumberError,
                phoneName = phoneName,
                extension = extension,
                phoneNameError = phoneNameError,
                customName = customName,
                editingPhone = editingPhone,
                phoneToDelete = phoneToDelete,
                phoneTypeOptions = phoneNameOptions
            )
        },
        actions = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit mode shows Cancel and Save. Otherwise only Add is shown.
                if (editingPhone.value != null) {
                    Button(
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary
                        ),
                        onClick = {
                            resetForm()
                        }
                    ) {
                        resetButtonLabel()
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // Save copies the edited phone, so its id and any fields the form does not
                    // touch go to onEditPhone unchanged. The form is cleared as soon as
                    // onEditPhone returns rather than in its callbacks, so it is emptied whether
                    // or not the save later succeeds.
                    Button(
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        ),
                        onClick = {
                            onEditPhone(
                                buildPhoneModel(
                                    editingPhone.value,
                                    parentID,
                                    phoneNumber.value,
                                    extension.value,
                                    phoneName.value,
                                    customName.value
                                )
                            )
                            resetForm()
                        }
                    ) {
                            saveButtonLabel()
                        }
                } else {
                    // In this branch editingPhone is null, so buildPhoneModel starts from a blank
                    // model. The form is cleared right after the request is handed off, as it is
                    // for Save.
                    Button(
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        ),
                        onClick = {
                            onAddPhone(
                                buildPhoneModel(
                                    editingPhone.value,
                                    parentID,
                                    phoneNumber.value,
                                    extension.value,
                                    phoneName.value,
                                    customName.value
                                )
                            )
                            resetForm()
                        }
                    ) {
                        addButtonLabel()
                    }
                }
            }
        }
    )
    // Visible only while a phone is marked. When it is hidden, the message is built from null name
    // fields and is not shown.
    DeleteConfirmDialog(
        visible = phoneToDelete.value != null,
        title = "Delete Phone",
        message = "Are you sure you want to delete ${PublicFunctions.displayPhoneName(
            phoneToDelete.value?.phoneName,
            phoneToDelete.value?.customName
        )}?",
        onDismiss = { phoneToDelete.value = null },
        onConfirm = {
            phoneToDelete.value?.let(onDeletePhone)
            phoneToDelete.value = null
        }
    )
}

// Custom name is kept only for the "Custom" phone name
private fun buildPhoneModel(
    editingPhone: PhonesModel?,
    parentID: String,
    phoneNumber: String,
    extension: String,
    phoneName: String,
    customName: String
): PhonesModel {
    // An edited phone keeps every field except the five set here, and a new phone starts from a
    // blank model. For example, editing a "Custom" phone named "Desk" to "Cell" sends customName
    // null, while choosing "Custom" with "Desk" sends "Desk". The extension always goes into
    // workExtension, even when it is empty.
    return (editingPhone ?: PhonesModel(0, "", "", null, "", null)).copy(
        parentID = parentID,
        phoneName = phoneName,
        customName = if (phoneName == "Custom") customName else null,
        phoneNumber = phoneNumber,
        workExtension = extension
    )
}

@Composable
private fun cardHeader() {
    // Title in the card's header slot, the same text as the menu entry for this screen.
    Text("Phone Numbers", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun resetButtonLabel() {
    // Label for the edit-mode button that clears the form and leaves edit mode without sending
    // anything.
    Text("Cancel")
}

@Composable
private fun saveButtonLabel() {
    // Label for the edit-mode button that sends the changed phone through onEditPhone.
    Text("Save")
}

@Composable
private fun addButtonLabel() {
    // Label for the only button shown when no phone is being edited, which sends a new phone
    // through onAddPhone.
    Text("Add")
}

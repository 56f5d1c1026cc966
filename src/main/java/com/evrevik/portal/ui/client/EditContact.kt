/*
 * Shows an editing screen for one client contact. It loads the contact by id through
 * ContactsViewModel and shows a spinner, an error message or the form. The form edits the
 * contact's name and title through the view model's contactUiState, and saves them with a
 * validated Save button. Two sub-sections add, edit and delete the contact's phones and emails.
 * After each successful change they refetch the contact so the lists show the server's data. A
 * header dropdown navigates to the parent client's other pages, with options that depend on the
 * user's access level and the client's type, both loaded when the screen opens.
 */
package com.evrevik.portal.ui.client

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.ContactTitleService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.EmailRow
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.ContactTitlesViewModelFactory
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.PenAlt
import compose.icons.fontawesomeicons.solid.TrashAlt

/**
 * Entry composable that gates the editor on load state. contactID must be a numeric string,
 * because toInt() throws NumberFormatException otherwise. While loading is true,
 * EditContactContent leaves composition, and any state it holds with remember starts fresh when it
 * comes back.
 */
@Composable
fun EditClientContact(
    controller: NavController,
    contactID: String,
    viewModel: ContactsViewModel,
    clientsViewModel: ClientsViewModel
) {
    // Read on every composition; a null here after loading ends selects the error branch.
    val contactState = viewModel.currentContact.value
    val loading by viewModel.loading.collectAsState()

    // Keyed on contactID, so the fetch runs once per id rather than on every recomposition, and
    // runs again if the screen is reused with another id.
    LaunchedEffect(contactID) {
        viewModel.getContact(contactID.toInt())
    }

    when {
        // Checked before the null test, so a contact that is still null during the first fetch
        // shows the spinner rather than the "not found" message.
        loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // ERROR STATE
        contactState == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Contact not found or failed to load", color = Color.Red)
            }
        }

        // HAPPY PATH
        else -> {
            // Reached only with a non-null currentContact, which EditContactContent relies on when
            // it reads it with !!.
            EditContactContent(controller, contactID, viewModel, clientsViewModel)
        }
    }
}

/**
 * Builds the full editor for a contact already loaded into viewModel.currentContact. It wires the
 * header navigation, the name and title card, and the phone and email sections to
 * ContactsViewModel calls, and reports results through a shared ToastViewModel.
 */
@Composable
private fun EditContactContent(
    controller: NavController,
    contactID: String,
    viewModel: ContactsViewModel,
    clientsViewModel: ClientsViewModel
) {
    // The context is needed only to build UserPreferences, which both view model factories take.
    val context = LocalContext.current
    // Remembered so the preferences object is created once per composition of this screen rather
    // than on every recomposition.
    val userPrefs = remember { UserPreferences(context) }

    // ===============================
    // COMMON VALUES
    // ===============================
    val contactTitleApi = RetrofitClient.createService(ContactTitleService::class.java)
    // viewModel() returns the same instance for the current ViewModelStoreOwner, so toasts survive
    // recomposition.
    val toastVm: ToastViewModel = viewModel()
    // The factory is used only when no ContactTitlesViewModel exists yet for this owner; later
    // recompositions get the existing instance, and the new factory and service go unused.
    val contactTitlesVm: ContactTitlesViewModel = viewModel(factory = ContactTitlesViewModelFactory(contactTitleApi, userPrefs))

    // Safe from null only because EditClientContact renders this composable in its else branch.
    // parentID becomes "" when the contact has no parent, which turns off the client fetch below.
    val contact = viewModel.currentContact.value!!
    val parentID = contact.parentID.orEmpty()

    // Rebuilt on every recomposition. Like the titles factory, it takes effect only when
    // UserViewModel is first created.
    val service = RetrofitClient.createService(UserService::class.java)
    // Supplies the access level that, with clientType, decides which header options appear.
    val userViewModel: UserViewModel = viewModel(factory = UserViewModelFactory(service, userPrefs))

    // Both values start empty and are filled by the effects below. Until then,
    // getClientViewOptions receives empty strings.
    var clientType by remember { mutableStateOf("") }
    var accessLevel by remember { mutableStateOf("") }
    // Null means the client has not been loaded yet.
    val client = clientsViewModel.currentClient.value

    // ==========================================
    // FETCH ACCESS LEVEL AND CLIENT on LAND
    // ==========================================
    LaunchedEffect(parentID) {
        // With no parent client there is nothing to fetch, so accessLevel and clientType stay
        // empty.
        if (parentID.isNotEmpty()) {
            // Only exceptions thrown while these calls start are caught, and they are ignored. A
            // failure leaves the header options built from empty values.
            try {
                // The level arrives through a callback, which writes it into the remembered
                // accessLevel and triggers recomposition.
                userViewModel.getAccessLevel { level -> accessLevel = level }
                // Fills clientsViewModel.currentClient, which the client-keyed effect below waits
                // for to copy the client's type.
                clientsViewModel.getClient(parentID)
            } catch (_: Exception) {
            }
        }
    }

    // ==========================================
    // TRIGGER ONLY ONCE CLIENT TYPE LOADED
    // ==========================================
    LaunchedEffect(client) {
        // The effect is keyed on the client object, so it runs again whenever a different client
        // value is published. It skips the null that means the client has not been loaded yet.
        if (client != null) {
            // This type, together with accessLevel, drives the header's option list.
            clientType = client.type
        }
    }

    // ===============================
    // LOCAL UI HEADER STATE
    // ===============================
    val contactTitles by contactTitlesVm.contactTitles.collectAsState()
    // Starts with only the placeholder pair, so an empty title maps to "Choose..." before the
    // titles arrive.
    var contactTitlesDropdown by remember { mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose...")) }

    // Starts on "Contacts", the page this screen belongs to. Changing it also navigates away.
    var headerDropdownValue by remember { mutableStateOf("Contacts") }

    // ===============================
    // LOCAL SCROLL
    // ===============================
    val scrollState = rememberScrollState()

    // ===============================
    // LOCAL STATE
    // ===============================
    val uiState = viewModel.contactUiState.value

    // ===============================
    // DELETE CONFIRM
    // ===============================
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Validation errors
    var firstNameError by remember { mutableStateOf<String?>(null) }
    // Each error is null when its field is valid; the Save click sets all three at once.
    var lastNameError by remember { mutableStateOf<String?>(null) }
    // Set only by the Save button, so the error stays shown until the next Save click, even after
    // the user picks a title.
    var titleError by remember { mutableStateOf<String?>(null) }

    // Load client titles
    LaunchedEffect(Unit) {
        // Only a thrown exception produces the error toast. A failure the view model handles
        // inside just leaves the dropdown with its placeholder.
        try {
            // Fills contactTitlesVm.contactTitles, which the next effect turns into dropdown
            // pairs.
            contactTitlesVm.loadContactTitles()
        } catch (_: Exception) {
            // The toast is the only sign that the titles failed to load; the dropdown still offers
            // "Choose...".
            toastVm.showToast("Failed to load titles!", ToastType.Error)
        }
    }

    // Map client types to key-value pairs
    LaunchedEffect(contactTitles) {
        // Runs again on each new titles list. The placeholder always stays first, and each title's
        // name is both the stored value and the label. For example, titles named "Owner" and
        // "Manager" give [""→"Choose...", "Owner"→"Owner", "Manager"→"Manager"], so the contact's
        // title is saved as the name string.
        contactTitlesDropdown = listOf("" to "Choose...") +
                contactTitles.map { it.name.toString() to it.name.toString() }
    }

    // ===============================
    // UI
    // ===============================
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each label maps to a RouteBuilder route for the parent client. "Tasks" goes to the
        // client view route, and any label not listed only changes the shown selection. The routes
        // use parentID, which is "" when the contact has no parent.
        HeaderDropdown(
            selectedOption = headerDropdownValue,
            options = getClientViewOptions(accessLevel, clientType),
            optionToString = { it },
            onSelectionChange = { selected ->
                headerDropdownValue = selected
                when (selected) {
                    "Quotes" -> controller.navigate(RouteBuilder.clientQuotes(parentID))
                    "Phone Numbers" -> controller.navigate(RouteBuilder.clientPhones(parentID))
                    "Contacts" -> controller.navigate(RouteBuilder.clientContacts(parentID))
                    "Edit" -> controller.navigate(RouteBuilder.clientEdit(parentID))
                    "Notes" -> controller.navigate(RouteBuilder.clientNotes(parentID))
                    "Tasks" -> controller.navigate(RouteBuilder.clientView(parentID))
                    "Users" -> controller.navigate(RouteBuilder.clientUsers(parentID))
                    "Work Orders" -> controller.navigate(RouteBuilder.clientWorkOrders(parentID))
                    "Locations" -> controller.navigate(RouteBuilder.clientLocations(parentID))
                    "Attachments" -> controller.navigate(RouteBuilder.clientAttachments(parentID))
                    "Payments" -> controller.navigate(RouteBuilder.clientPayments(parentID))
                    else -> {}
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        // Only this inner column scrolls, so the header dropdown stays fixed at the top.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text fields read from uiState and write back a copy with one field changed. The
            // view model's contactUiState is therefore the single source of the form's values, and
            // each keystroke replaces the whole state object.
            StandardCard(
                header = {
                    Text("")
                },
                body = {
                    FloatingLabeledTextField(
                        label = "First Name",
                        value = uiState.firstName,
                        onValueChange = { viewModel.updateContactUiState(uiState.copy(firstName = it)) },
                        placeholder = "Enter first name",
                        isError = firstNameError != null,
                        errorMessage = firstNameError
                    )

                    Spacer(Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        label = "Last Name",
                        value = uiState.lastName,
                        onValueChange = { viewModel.updateContactUiState(uiState.copy(lastName = it)) },
                        placeholder = "Enter last name",
                        isError = lastNameError != null,
                        errorMessage = lastNameError
                    )

                    Spacer(Modifier.height(16.dp))

                    FloatingLabeledDropDown(
                        label = "Title",
                        value = uiState.title,
                        onValueChange = { viewModel.updateContactUiState(uiState.copy(title = it)) },
                        options = contactTitlesDropdown,
                        isError = titleError != null,
                        errorMessage = titleError
                    )
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // All three checks run on every click, so each blank field gets flagged at
                        // once instead of one at a time. The save starts only when none failed.
                        // Whitespace-only input counts as blank.
                        Button(
                            onClick = {
                                firstNameError = if (uiState.firstName.isBlank()) "First name is required" else null
                                lastNameError = if (uiState.lastName.isBlank()) "Last name is required" else null
                                titleError = if (uiState.title.isBlank()) "Title is required" else null
                                if (firstNameError == null && lastNameError == null && titleError == null) {
                                    // Sends the contactID held in uiState, not the route's
                                    // contactID. The result is reported only as a toast; this
                                    // screen does not refetch after a contact save.
                                    saveContact(
                                        viewModel,
                                        uiState.contactID,
                                        uiState.firstName,
                                        uiState.lastName,
                                        uiState.title,
                                        onSuccess = { toastVm.showToast(it, ToastType.Success) },
                                        onError = { toastVm.showToast(it, ToastType.Error) }
                                    )
                                }
                            },
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                        ) { Text(text = "Save") }
                    }
                }
            )

            Spacer(Modifier.height(24.dp))

            // The contact's own id, not the client's parentID, becomes the parent of new phones.
            // Each successful add, update or delete refetches the contact so uiState.phones
            // reflects the server; errors only show a toast.
            ContactPhonesSection(
                phones = uiState.phones,
                parentID = contactID,
                onAdd = { phone ->
                    viewModel.addPhone(
                        phone,
                        { message ->
                            toastVm.showToast(message, ToastType.Success)
                            // The refetch sets the view model's state again. If it sets loading,
                            // the parent shows the spinner and this content is rebuilt.
                            viewModel.getContact(contactID.toInt())
                        },
                        { error -> toastVm.showToast(error, ToastType.Error) }
                    )
                },
                onUpdate = { phone ->
                    viewModel.savePhone(
                        phone,
                        { message ->
                            toastVm.showToast(message, ToastType.Success)
                            // Same refetch as after an add, so an edited phone shows its saved
                            // values rather than what was typed.
                            viewModel.getContact(contactID.toInt())
                        },
                        { error -> toastVm.showToast(error, ToastType.Error) }
                    )
                },
                onDelete = { phone ->
                    viewModel.deletePhone(
                        phone.phoneID,
                        { message ->
                            toastVm.showToast(message, ToastType.Success)
                            // After a delete, the refetch removes the phone from uiState.phones.
                            // The list here is never edited locally.
                            viewModel.getContact(contactID.toInt())
                        },
                        { error -> toastVm.showToast(error, ToastType.Error) }
                    )
                }
            )

            Spacer(Modifier.height(24.dp))

            // Mirrors the phone section. ContactEmailsSection converts this parentID to Int when
            // it builds a model.
            ContactEmailsSection(
                emails = uiState.emails,
                parentID = contactID,
                onAdd = { email ->
                    viewModel.addEmail(
                        email,
                        { message ->
                            toastVm.showToast(message, ToastType.Success)
                            // Refetch after a successful email add, so uiState.emails includes the
                            // new entry.
                            viewModel.getContact(contactID.toInt())
                        },
                        { error -> toastVm.showToast(error, ToastType.Error) }
                    )
                },
                onUpdate = { email ->
                    viewModel.saveEmail(
                        email,
                        { message ->
                            toastVm.showToast(message, ToastType.Success)
                            // Refetch after an update, so the list shows the email as saved.
                            viewModel.getContact(contactID.toInt())
                        },
                        { error -> toastVm.showToast(error, ToastType.Error) }
                    )
                },
                onDelete = { email ->
                    viewModel.deleteEmail(
                        email.emailID,
                        { message ->
                            toastVm.showToast(message, ToastType.Success)
                            // Refetch after a delete. Failure leaves the list as it was and only
                            // shows a toast.
                            viewModel.getContact(contactID.toInt())
                        },
                        { error -> toastVm.showToast(error, ToastType.Error) }
                    )
                }
            )
        }
    }
    // Toasts
    ToastHost(toasts = toastVm.toasts, onDismiss = { toastVm.dismissToast(it) })
}

/**
 * Holds a phone form that works in two modes. While editingPhone is null, the form adds a new
 * phone. When the user picks a phone with its edit icon, the form holds that phone, and the footer
 * shows Cancel and Save instead of Add. The parent's callbacks do the network work. This section
 * only builds models and resets its form.
 */
@Composable
private fun ContactPhonesSection(
    phones: List<PhonesModel>,
    parentID: String,
    onAdd: (PhonesModel) -> Unit,
    onUpdate: (PhonesModel) -> Unit,
    onDelete: (PhonesModel) -> Unit
) {
    // Holds the phone being edited. Its fields other than those in the form are kept when the
    // model is built with copy.
    var editingPhone by remember { mutableStateOf<PhonesModel?>(null)}
    // The form fields are local to this section, not the view model, so they are lost if the
    // section leaves composition.
    var phoneNumber by remember { mutableStateOf("")}
    var extension by remember { mutableStateOf("") }
    var phoneName by remember { mutableStateOf("")}
    // Kept even when the type changes away from "Custom"; buildPhoneModel drops it unless the type
    // is "Custom".
    var customName by remember { mutableStateOf("") }

    // Dialog
    var phoneDeleteID by remember { mutableStateOf<PhonesModel?>(null) }

    // Each key equals its label, so the stored phoneName is the label text. The empty key is the
    // unselected placeholder that validation rejects.
    val phoneNameOptions = listOf(
        "" to "Choose...",
        "Cell" to "Cell",
        "Home" to "Home",
        "Office" to "Office",
        "Main" to "Main",
        "Fax" to "Fax",
        "Custom" to "Custom"
    )

    // Set only on Add or Save clicks, and left unchanged by typing or Cancel.
    var phoneNumberError by remember { mutableStateOf<String?>(null) }
    // Set when no phone type was chosen, which means phoneName still holds the placeholder's ""
    // key.
    var phoneNameError by remember { mutableStateOf<String?>(null) }

    StandardCard(
        header = { },
        body = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // No format check is made; any non-blank text passes validation.
                FloatingLabeledTextField(
                    label = "Phone Number",
                    value = phoneNumber,
                    onValueChange = { phoneNumber = it },
                    placeholder = "Enter Phone",
                    isError = phoneNumberError != null,
                    errorMessage = phoneNumberError
                )

                Spacer(Modifier.height(16.dp))

                // Optional, with no validation. An empty extension is still sent as "" rather than
                // null.
                FloatingLabeledTextField(
                    label = "Extension",
                    value = extension,
                    onValueChange = { extension = it },
                    placeholder = "Enter Extension",
                    isError = false,
                    errorMessage = null
                )

                Spacer(Modifier.height(16.dp))

                FloatingLabeledDropDown(
                    label = "Phone Type",
                    value = phoneName,
                    onValueChange = { phoneName = it },
                    options = phoneNameOptions,
                    isError = phoneNameError != null,
                    errorMessage = phoneNameError
                )

                // Only the "Custom" type shows the free-text name field; displayPhoneName receives
                // that name for labels.
                if (phoneName == "Custom") {
                    FloatingLabeledTextField(
                        label = "Custom Name",
                        value = customName,
                        onValueChange = { customName = it },
                        placeholder = "Enter a Phone Name",
                        isError = false,
                        errorMessage = null
                    )
                }

                Spacer(Modifier.height(16.dp))

                // Shows what the server returned through uiState.phones, not local edits.
                if (phones.isEmpty()) {
                    Text(text = "No phones found.", color = Color.Gray)
                } else {
                    // The rows have no key, so Compose tracks them by position in the list.
                    phones.forEach { p ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Loads this phone into the form and switches to edit mode. Null
                            // extension and custom name become "" because the text fields need
                            // non-null strings.
                            IconButton(
                                onClick = {
                                    editingPhone = p
                                    phoneNumber = p.phoneNumber
                                    extension = p.workExtension ?: ""
                                    phoneName = p.phoneName
                                    customName = p.customName ?: ""
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    imageVector = FontAwesomeIcons.Solid.PenAlt,
                                    contentDescription = "Edit Phone"
                                )
                            }

                            // Stores the whole phone, not just an id, so the dialog can show its
                            // name and the confirm action can pass it to onDelete.
                            IconButton(
                                onClick = { phoneDeleteID = p },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    imageVector = FontAwesomeIcons.Solid.TrashAlt,
                                    contentDescription = "Delete Phone"
                                )
                            }

                            Spacer(Modifier.width(8.dp))
                            // displayPhoneName takes the type and custom name, so a "Custom" phone
                            // can show its own label. The weight lets the text take the width left
                            // after the icons.
                            Text(
                                text = PublicFunctions.displayPhoneName(p.phoneName, p.customName) + ": " + p.phoneNumber,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit mode. Cancel only clears the form; nothing is sent.
                if (editingPhone != null) {
                    Button(
                        onClick = {
                            resetPhoneForm(
                                { editingPhone = it },
                                { phoneNumber = it },
                                { extension = it },
                                { phoneName = it },
                                { customName = it }
                            )
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) { Text(text = "Cancel") }

                    Spacer(Modifier.width(8.dp))

                    // Validates the same as Add. Extension and custom name are not checked, so
                    // "Custom" with an empty name passes.
                    Button(
                        onClick = {
                            phoneNumberError = if (phoneNumber.isBlank()) "Phone number is required" else null
                            phoneNameError = if (phoneName.isBlank()) "Phone type is required" else null
                            if (phoneNumberError == null && phoneNameError == null) {
                                // The form is cleared right after the update is requested, before
                                // the result arrives. A failed save leaves an empty form and an
                                // error toast.
                                onUpdate(buildPhoneModel(editingPhone, parentID, phoneNumber, extension, phoneName, customName))
                                resetPhoneForm(
                                    { editingPhone = it },
                                    { phoneNumber = it },
                                    { extension = it },
                                    { phoneName = it },
                                    { customName = it }
                                )
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) { Text(text = "Save") }
                } else {
                    // Add mode. editingPhone is null here, so buildPhoneModel starts from its
                    // blank default model.
                    Button(
                        onClick = {
                            phoneNumberError = if (phoneNumber.isBlank()) "Phone number is required" else null
                            phoneNameError = if (phoneName.isBlank()) "Phone type is required" else null
                            if (phoneNumberError == null && phoneNameError == null) {
                                // Like Save, the form is reset right away and does not wait for
                                // the server's answer.
                                onAdd(buildPhoneModel(editingPhone, parentID, phoneNumber, extension, phoneName, customName))
                                resetPhoneForm(
                                    { editingPhone = it },
                                    { phoneNumber = it },
                                    { extension = it },
                                    { phoneName = it },
                                    { customName = it }
                                )
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) { Text(text = "Add") }
                }
            }
        }
    )

    // ===============================
    // DELETE DIALOG
    // ===============================
    DeleteConfirmDialog(
        show = phoneDeleteID != null,
        title = "Delete Phone",
        phoneName = "Are you sure you want to delete " +
                PublicFunctions.displayPhoneName(phoneDeleteID?.phoneName, phoneDeleteID?.customName) + "?",
        onCancel = { phoneDeleteID = null },
        onConfirm = {
            phoneDeleteID?.let { onDelete(it) }
            phoneDeleteID = null
        }
    )
}

/**
 * Email form with the same add and edit modes as the phone section. The email type is stored in
 * the model's name field. This section parses its parentID string to Int for every add and update.
 */
@Composable
private fun ContactEmailsSection(
    emails: List<ContactEmailsModel>,
    parentID: String,
    onAdd: (ContactEmailsModel) -> Unit,
    onUpdate: (ContactEmailsModel) -> Unit,
    onDelete: (ContactEmailsModel) -> Unit
) {
    // null means add mode; a value means the form edits that email, and its fields not in the form
    // are kept.
    var editingEmail by remember { mutableStateOf<ContactEmailsModel?>(null) }
    var emailAddress by remember { mutableStateOf("") }
    // Holds the option key, "Home", "Work" or "" for none; it is stored as the email's name.
    var emailType by remember { mutableStateOf("") }

    // Set only by the Add and Save clicks.
    var emailAddressError by remember { mutableStateOf<String?>(null) }
    var emailTypeError by remember { mutableStateOf<String?>(null) }

    // Dialog
    var emailDeleteID by remember { mutableStateOf<ContactEmailsModel?>(null) }

    // Keys equal labels, so the stored type is the visible word. "" is the placeholder that
    // validation rejects.
    val emailTypeOptions = listOf(
        "" to "Choose...",
        "Home" to "Home",
        "Work" to "Work"
    )

    // Same structure as the phone card: inputs, the current list, then mode-dependent buttons in
    // the footer.
    StandardCard(
        header = { },
        body = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FloatingLabeledTextField(
                    label = "Email Address",
                    value = emailAddress,
                    onValueChange = { emailAddress = it },
                    placeholder = "Enter email",
                    isError = emailAddressError != null,
                    errorMessage = emailAddressError
                )

                Spacer(Modifier.height(16.dp))

                FloatingLabeledDropDown(
                    label = "Type",
                    value = emailType,
                    onValueChange = { emailType = it },
                    options = emailTypeOptions,
                    isError = emailTypeError != null,
                    errorMessage = emailTypeError,
                )

                Spacer(Modifier.height(16.dp))

                // Lists only what the last contact fetch returned.
                if (emails.isEmpty()) {
                    Text(text = "No emails found.", color = Color.Gray)
                } else {
                    emails.forEach { e ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                modifier = Modifier,
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Copies the address and type into the form and switches the
                                // footer to edit mode.
                                IconButton(
                                    onClick = {
                                        editingEmail = e
                                        emailAddress = e.address
                                        emailType = e.name
                                    },
                                    modifier = Modifier.size(32.dp)
                                ) {
                                    Icon(
                                        imageVector = FontAwesomeIcons.Solid.PenAlt,
                                        contentDescription = "Edit Email"
                                    )
                                }

                                // Delete
                                IconButton(
                                    onClick = {
                                        emailDeleteID = e
                                    },
                                    modifier = Modifier.size(32.dp)
                                ) {
                                    Icon(
                                        imageVector = FontAwesomeIcons.Solid.TrashAlt,
                                        contentDescription = "Delete Email"
                                    )
                                }
                            }

                            Spacer(Modifier.width(8.dp))
                            // The weight gives the address the width left after the two icons.
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                EmailRow(
                                    email = e.address,
                                    role = e.name
                                )
                            }
                        }
                    }
                }
            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel leaves edit mode by clearing all three form values, with no network call.
                if (editingEmail != null) {
                    Button(
                        onClick = {
                            resetEmailForm(
                                { editingEmail = it },
                                { emailAddress = it },
                                { emailType = it }
                            )
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) { Text(text = "Cancel") }

                    Spacer(Modifier.width(8.dp))

                    // Both fields must be non-blank. The address format is not checked.
                    Button(
                        onClick = {
                            emailAddressError = if (emailAddress.isBlank()) "Email address is required" else null
                            emailTypeError = if (emailType.isBlank()) "Email type is required" else null
                            if (emailAddressError == null && emailTypeError == null) {
                                // toInt() throws NumberFormatException on a non-numeric parentID,
                                // though the parent already parsed the same contactID. The form
                                // resets before the update's result arrives.
                                onUpdate(buildEmailModel(editingEmail, parentID.toInt(), emailAddress, emailType))
                                resetEmailForm(
                                    { editingEmail = it },
                                    { emailAddress = it },
                                    { emailType = it }
                                )
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) { Text(text = "Save") }
                } else {
                    // Add mode. editingEmail is null, so the model starts from the blank default.
                    Button(
                        onClick = {
                            emailAddressError = if (emailAddress.isBlank()) "Email address is required" else null
                            emailTypeError = if (emailType.isBlank()) "Email type is required" else null
                            if (emailAddressError == null && emailTypeError == null) {
                                // Produces a model with the default id from buildEmailModel, and
                                // the form is then reset at once.
                                onAdd(buildEmailModel(editingEmail, parentID.toInt(), emailAddress, emailType))
                                resetEmailForm(
                                    { editingEmail = it },
                                    { emailAddress = it },
                                    { emailType = it }
                                )
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) { Text(text = "Add") }
                }
            }
        }
    )

    // ===============================
    // DELETE DIALOG
    // ===============================
    DeleteConfirmDialog(
        show = emailDeleteID != null,
        title = "Delete Email",
        phoneName = "Are you sure you want to delete ${emailDeleteID?.address}?",
        onCancel = { emailDeleteID = null },
        onConfirm = {
            emailDeleteID?.let { onDelete(it) }
            emailDeleteID = null
        }
    )
}

/**
 * Builds the contact model from the four edited values only. Every other ContactsModel constructor
 * parameter takes its default, so this call does not send the phone and email lists.
 */
private fun saveContact(
    viewModel: ContactsViewModel,
    contactID: Int,
    firstName: String,
    lastName: String,
    title: String,
    onSuccess: (String?) -> Unit,
    onError: (String) -> Unit
) {
    // Success and error go to the caller's callbacks unchanged, which here show toasts.
    viewModel.saveContact(
        model = ContactsModel(
            contactID = contactID,
            firstName = firstName,
            lastName = lastName,
            title = title
        ),
        onSuccess = onSuccess,
        onError = onError
    )
}

/**
 * Takes setter lambdas because the form fields are Compose state delegates local to
 * ContactPhonesSection, which a plain function cannot assign. Clearing editingPhone returns the
 * form to add mode.
 */
fun resetPhoneForm(
    setEditingPhone: (PhonesModel?) -> Unit,
    setPhoneNumber: (String) -> Unit,
    setExtension: (String) -> Unit,
    setPhoneName: (String) -> Unit,
    setCustomName: (String) -> Unit
) {
    // Clearing this first switches the footer back to the Add button on the next recomposition.
    setEditingPhone(null)
    setPhoneNumber("")
    setExtension("")
    setPhoneName("")
    setCustomName("")
}

/**
 * Merges the form into either the phone being edited, so its id and other fields are kept, or a
 * blank model with the default values shown for a new phone.
 */
private fun buildPhoneModel(
    editingPhone: PhonesModel?,
    parentID: String,
    phoneNumber: String,
    extension: String,
    phoneName: String,
    customName: String
): PhonesModel {
    // customName survives only for the "Custom" type. For example, a form with phoneName "Cell"
    // and a leftover customName "Desk" builds a model whose customName is null. workExtension is
    // always the form string, so an empty extension is sent as "".
    return (editingPhone ?: PhonesModel(0, "", "", null, "", null)).copy(
        parentID = parentID,
        phoneName = phoneName,
        customName = if (phoneName == "Custom") customName else null,
        phoneNumber = phoneNumber,
        workExtension = extension
    )
}

/**
 * Same setter approach as resetPhoneForm. A null editingEmail puts the footer back in add mode.
 */
private fun resetEmailForm(
    setEditingEmail: (ContactEmailsModel?) -> Unit,
    setEmailAddress: (String) -> Unit,
    setEmailType: (String) -> Unit
) {
    setEditingEmail(null)
    setEmailAddress("")
    setEmailType("")
}

/**
 * Starts from the edited email to keep its id, or from a blank model for a new one. The form's
 * type goes into name and its address into address.
 */
private fun buildEmailModel(
    editingEmail: ContactEmailsModel?,
    parentID: Int,
    emailAddress: String,
    emailType: String
): ContactEmailsModel {
    // parentID is always replaced with the given contact id, even when editing an existing email.
    return (editingEmail ?: ContactEmailsModel(0, null, "", "")).copy(
        parentID = parentID,
        name = emailType,
        address = emailAddress
    )
}

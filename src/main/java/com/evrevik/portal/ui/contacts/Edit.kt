/*
 * Shows the edit screen for one contact. EditContact asks ContactsViewModel to load the contact by
 * ID and then shows a spinner, an error text or the full form, depending on the loading flag and
 * the loaded contact. EditContactContent holds the name/title card and two sub-sections, one for
 * phones and one for emails. Each sub-section keeps its own local form state and an editing item
 * that switches it between add and edit mode. The sections never call the view model themselves:
 * they build a model with buildPhoneModel or buildEmailModel and pass it to callbacks that
 * EditContactContent wires to ContactsViewModel add, save and delete calls, which on success show
 * a toast and request the contact again. Deletions go through a confirm dialog driven by a
 * nullable to-delete state, and the name card saves through saveContact.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PhoneEnabled
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.network.ContactTitleService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.EmailRow
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.ContactTitlesViewModelFactory

/**
 * Entry composable for the screen. contactID must be a decimal integer string, because it is
 * parsed with toInt here and throughout the file; a non-numeric value throws NumberFormatException
 * when the effect runs.
 */
@Composable
fun EditContact(
    contactID: String, viewModel: ContactsViewModel, clientsViewModel: ClientsViewModel
) {
    // Keyed on contactID, so the load runs when the screen enters composition and again only if a
    // different ID is passed in; recompositions with the same ID do not reload.
    LaunchedEffect(contactID) {
        viewModel.getContact(contactID.toInt())
    }

    val contact = viewModel.currentContact.value
    // collectAsState turns the loading flow into Compose state, so a change of the flag recomposes
    // the when below.
    val loading by viewModel.loading.collectAsState()

    // Order matters: loading is tested first, so the spinner wins even while an older contact is
    // still held. The not-found text appears only when loading is false and no contact is set, and
    // EditContactContent relies on this branch having seen a non-null contact.
    when {
        loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        contact == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Contact not found or failed to load", color = Color.Red)
            }
        }

        else -> EditContactContent(contactID, viewModel, clientsViewModel)
    }
}

/**
 * Builds the editable body. It must only be called while currentContact is non-null, because it
 * reads the client ID through !!; EditContact's when ensures that on entry.
 */
@Composable
private fun EditContactContent(
    contactID: String, contactsViewModel: ContactsViewModel, clientsViewModel: ClientsViewModel
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the toasts
    // shown here live in that owner's ToastViewModel and survive recomposition.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    // remember keeps one UserPreferences for as long as this composable stays in composition,
    // instead of building a new one on each recomposition.
    val userPreferences = remember { UserPreferences(context) }
    // The factory is only used when no ContactTitlesViewModel exists yet for this owner; after
    // that, the existing instance is returned.
    val contactTitlesViewModel: ContactTitlesViewModel = viewModel(
        factory = ContactTitlesViewModelFactory(
            RetrofitClient.createService(ContactTitleService::class.java), userPreferences
        )
    )
    // parentID of the loaded contact is the owning client's ID. The !! throws if currentContact
    // became null between EditContact's check and this read.
    val clientID = contactsViewModel.currentContact.value!!.parentID
    // Reruns only when the parent ID changes. A null or blank ID skips the lookup, and any
    // exception thrown from getClient is caught and ignored, so a failed client load leaves the
    // rest of the screen usable.
    LaunchedEffect(clientID) {
        if (!clientID.isNullOrBlank()) {
            try {
                clientsViewModel.getClient(clientID)
            } catch (_: Exception) {
            }
        }
    }

    val contactTitles by contactTitlesViewModel.contactTitles.collectAsState()
    // Dropdown options are value-to-label pairs. The leading empty value labelled Choose... stands
    // for no selection and is kept at the front of every rebuilt list.
    var titleOptions by remember { mutableStateOf(listOf("" to "Choose...")) }
    // Rebuilt whenever the collected title list changes, and each title supplies both the value
    // and the label. For example, titles Manager and Owner give Choose... with an empty value,
    // followed by Manager and Owner, each as its own value.
    LaunchedEffect(contactTitles) {
        titleOptions = listOf("" to "Choose...") + contactTitles.map { it.name.toString() to it.name }
    }

    val scrollState = rememberScrollState()

    // Snapshot of the editable contact fields, used by the card and by both lists. Every field
    // change sends all three values to updateContactInfo, taking the untouched ones from this
    // snapshot, so the view model always receives a full first name, last name and title.
    val contactState = contactsViewModel.contactUiState.value
    var showValidationErrors by remember { mutableStateOf(false) }

    // Set only by the save button's validation and shown as supporting text. Typing does not clear
    // them; they change only on the next save press.
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    val titleError by remember { mutableStateOf<String?>(null) }

    // The Unit key means titles load once per entry into composition. Only an exception that
    // escapes loadContactTitles produces the error toast.
    LaunchedEffect(Unit) {
        try {
            contactTitlesViewModel.loadContactTitles()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load titles!", ToastType.Error)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The inner column scrolls vertically with scrollState, so the name card and both sections
        // stay reachable when they are taller than the screen.
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Name card. Its fields edit view-model state directly through updateContactInfo, and
            // nothing is saved until the button in trailingContent is pressed.
            StandardCard(
                leadingContent = {
                    FloatingLabeledTextField(
                        value = contactState.firstName.toString(),
                        onValueChange = {
                            contactsViewModel.updateContactInfo(
                                firstName = it,
                                lastName = contactState.lastName,
                                title = contactState.title,
                            )
                        },
                        label = "First Name",
                        placeholder = "Enter first name",
                        isError = firstNameError != null,
                        supportingText = firstNameError
                    )
                    Spacer(Modifier.height(16.dp))
                    FloatingLabeledTextField(
                        value = contactState.lastName.toString(),
                        onValueChange = {
                            contactsViewModel.updateContactInfo(
                                firstName = contactState.firstName,
                                lastName = it,
                                title = contactState.title,
                            )
                        },
                        label = "Last Name",
                        placeholder = "Enter last name",
                        isError = lastNameError != null,
                        supportingText = lastNameError
                    )
                    Spacer(Modifier.height(16.dp))
                    FloatingLabeledDropDown(
                        options = titleOptions,
                        selectedValue = contactState.title,
                        onValueChange = {
                            contactsViewModel.updateContactInfo(
                                firstName = contactState.firstName,
                                lastName = contactState.lastName,
                                title = it,
                            )
                        },
                        label = "Job Title/Category",
                        isError = titleError != null,
                        supportingText = titleError
                    )
                },
                headerContent = {},
                trailingContent = {
                    val title = contactState.title.toString()
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Validation runs on every press: both name errors are cleared first, then
                        // each null or blank name sets Required and blocks the save. For example,
                        // first name Ann with an empty last name leaves firstNameError null, sets
                        // lastNameError to Required and allValid to false, so saveContact is not
                        // called. The title is not checked, so an empty value from Choose... is
                        // saved as it is.
                        Button(
                            onClick = {
                                showValidationErrors = true
                                firstNameError = null
                                lastNameError = null

                                var allValid = true

                                if (contactState.firstName.isNullOrBlank()) {
                                    firstNameError = "Required"
                                    allValid = false
                                }

                                if (contactState.lastName.isNullOrBlank()) {
                                    lastNameError = "Required"
                                    allValid = false
                                }

                                if (allValid) {
                                    // Passes the parsed contact ID and the current name snapshot;
                                    // the title is contactState.title.toString(), computed when
                                    // trailingContent composed. Results are shown as toasts, and
                                    // unlike the phone and email callbacks, a success here does
                                    // not request the contact again.
                                    saveContact(
                                        contactsViewModel,
                                        contactID.toInt(),
                                        contactState.firstName.toString(),
                                        contactState.lastName.toString(),
                                        title,
                                        onSuccess = { message ->
                                            toastViewModel.showToast(message, ToastType.Success)
                                        },
                                        onError = { error ->
                                            toastViewModel.showToast(error, ToastType.Error)
                                        }
                                    )
                                }
                            },
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                        ) {
                            MaterialIcon(Icons.Filled.Save, null)
                        }
                    }
                }
            )

            Spacer(Modifier.height(24.dp))

            // The callbacks are positional and must follow the parameter order: add, edit, delete.
            // Each one forwards to ContactsViewModel and, on success, shows a toast and calls
            // getContact again with the same ID; the section never edits its own list, which
            // always comes from contactState.phones.
            ContactPhonesSection(contactState.phones,
                contactID,
                {
                    contactsViewModel.addPhone(it, { message ->
                        toastViewModel.showToast(message, ToastType.Success)
                        contactsViewModel.getContact(contactID.toInt())
                    }, { error ->
                        toastViewModel.showToast(error, ToastType.Error)
                    })
                },
                {
                    // Edit sends the whole rebuilt phone model, which carries the original
                    // phoneID.
                    contactsViewModel.savePhone(it, { message ->
                        toastViewModel.showToast(message, ToastType.Success)
                        contactsViewModel.getContact(contactID.toInt())
                    }, { error ->
                        toastViewModel.showToast(error, ToastType.Error)
                    })
                },
                {
                    // Delete passes only the phoneID of the confirmed phone, not the whole model.
                    contactsViewModel.deletePhone(it.phoneID, { message ->
                        toastViewModel.showToast(message, ToastType.Success)
                        contactsViewModel.getContact(contactID.toInt())
                    }, { error ->
                        toastViewModel.showToast(error, ToastType.Error)
                    })
                })

            Spacer(Modifier.height(24.dp))

            // Same wiring as the phone section, in the same order: add, edit, delete. Each success
            // shows a toast and then requests the contact by ID again.
            ContactEmailsSection(contactState.emails,
                contactID,
                {
                    contactsViewModel.addEmail(it, { message ->
                        toastViewModel.showToast(message, ToastType.Success)
                        contactsViewModel.getContact(contactID.toInt())
                    }, { error ->
                        toastViewModel.showToast(error, ToastType.Error)
                    })
                },
                {
                    // Edit sends the rebuilt email model, which keeps the emailID of the email
                    // being edited.
                    contactsViewModel.saveEmail(it, { message ->
                        toastViewModel.showToast(message, ToastType.Success)
                        contactsViewModel.getContact(contactID.toInt())
                    }, { error ->
                        toastViewModel.showToast(error, ToastType.Error)
                    })
                },
                {
                    // Only the emailID is sent for deletion.
                    contactsViewModel.deleteEmail(it.emailID, { message ->
                        toastViewModel.showToast(message, ToastType.Success)
                        contactsViewModel.getContact(contactID.toInt())
                    }, { error ->
                        toastViewModel.showToast(error, ToastType.Error)
                    })
                })


        }
    }
    // Toast overlay
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })

}

/**
 * Phone list plus one shared add/edit form. The form state is local to this composable; it is
 * filled from existingPhones only when a row's edit button copies one phone into it.
 */
@Composable
private fun ContactPhonesSection(
    existingPhones: List<PhonesModel>,
    contactID: String,
    onAddPhone: (PhonesModel) -> Unit,
    onEditPhone: (PhonesModel) -> Unit,
    onDeletePhone: (PhonesModel) -> Unit,
) {
    // Mode switch: null means the form adds a new phone; non-null means it edits this phone, whose
    // phoneID is kept when the model is built.
    var editingPhone: PhonesModel? by remember { mutableStateOf(null) }

    var phoneNumber by remember { mutableStateOf("") }
    var extensionNumber by remember { mutableStateOf("") }
    var selectedPhoneType by remember { mutableStateOf("") }
    var customPhoneName by remember { mutableStateOf("") }
    // Non-null opens DeleteConfirmDialog; it is cleared on both dismiss and confirm.
    var phoneToDelete: PhonesModel? by remember { mutableStateOf(null) }

    // Pairs of stored value and shown label. The value Custom is special: it reveals the custom
    // name field, and it is the only type for which buildPhoneModel keeps customName.
    val typeOptions = listOf(
        "" to "Choose...",
        "Cell" to "Cell",
        "Home" to "Home",
        "Office" to "Office",
        "Main" to "Main",
        "Fax" to "Fax",
        "Custom" to "Custom"
    )
    // These errors change only on Save or Add presses. Clear does not reset them, but a submit
    // that passes has already set both to null.
    var phoneNumberError by remember { mutableStateOf<String?>(null) }
    var selectedPhoneTypeError by remember { mutableStateOf<String?>(null) }

    StandardCard(
        leadingContent = {
            if (existingPhones.isNotEmpty()) {
                // One row per existing phone, in list order. When the list is empty, no rows are
                // drawn and the form follows directly.
                existingPhones.forEach { phone ->
                    val phoneName =
                        PublicFunctions.displayPhoneName(phone.phoneName, phone.customName)
                    // Number and extension are formatted together by PublicFunctions; the row
                    // shows this as its main line, with the type name below it.
                    val displayNumber = PublicFunctions.phoneNumberToString(
                        phone.phoneNumber, phone.workExtension
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .border(
                                1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp)
                            )
                            .clickable(
                                enabled = false, onClick = {})
                            .padding(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the text column the remaining width, which pushes the
                        // two icon buttons to the end of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = displayNumber,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Text(
                                text = phoneName,
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.outline
                            )
                        }

                        // Switches the form into edit mode for this phone by copying its fields
                        // in. A null extension or custom name becomes an empty string, while
                        // phoneName is forced non-null with !!, so a phone with no type name
                        // throws here.
                        IconButton(
                            onClick = {
                                editingPhone = phone
                                phoneNumber = phone.phoneNumber
                                extensionNumber = phone.workExtension ?: ""
                                selectedPhoneType = phone.phoneName!!
                                customPhoneName = phone.customName ?: ""
                            },
                            modifier = Modifier.size(32.dp)
                        ) {
                            MaterialIcon(
                                Icons.Filled.Edit, null, Modifier.size(28.dp)
                            )
                        }

                        // Only marks the phone; the delete callback runs later, from the dialog's
                        // confirm.
                        IconButton(
                            onClick = {
                                phoneToDelete = phone
                            },
                            modifier = Modifier.size(32.dp)
                        ) {
                            MaterialIcon(
                                Icons.Filled.Delete, null, Modifier.size(28.dp)
                            )
                        }

                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = phoneNumber,
                onValueChange = {
                    phoneNumber = it
                },
                label = "Phone Number",
                placeholder = "(555) 555-5555",
                visualTransformation = PhoneNumberVisualTransformation(),
                isError = phoneNumberError != null,
                supportingText = phoneNumberError
            )
            Spacer(Modifier.height(16.dp))
            FloatingTextField(
                value = extensionNumber,
                onValueChange = {
                    extensionNumber = it
                },
                label = "Extension #",
                placeholder = "",
                leadingContent = {
                    MaterialIcon(
                        Icons.Filled.PhoneEnabled, null, Modifier.padding(top = 2.dp)
                    )
                },
            )
            Spacer(Modifier.height(16.dp))
            FloatingLabeledDropDown(
                options = typeOptions,
                onValueChange = {
                    selectedPhoneType = it
                },
                label = "Phone Type",
                selectedValue = selectedPhoneType,
                isError = selectedPhoneTypeError != null,
                supportingText = selectedPhoneTypeError
            )
            if (selectedPhoneType == "Custom") {
                // Shown only while the type is Custom. Text typed here stays in customPhoneName if
                // another type is chosen afterwards, but buildPhoneModel drops it in that case.
                Spacer(Modifier.height(16.dp))
                FloatingTextField(
                    value = customPhoneName,
                    onValueChange = {
                        customPhoneName = it
                    },
                    label = "Custom Phone Type",
                    placeholder = "Enter phone type"
                )
            }
        },
        headerContent = {},
        trailingContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit mode shows Clear and Save; add mode shows only Add. Both submit paths check
                // the same two required fields.
                if (editingPhone != null) {
                    // Leaves edit mode without submitting. resetPhoneForm clears the editing phone
                    // and every form field, but not the error texts.
                    Button(
                        onClick = {
                            resetPhoneForm(
                                { editingPhone = it },
                                { phoneNumber = it },
                                { extensionNumber = it },
                                { selectedPhoneType = it },
                                { customPhoneName = it }
                            )
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) {
                        MaterialIcon(Icons.Filled.Clear, null)
                    }

                    Spacer(Modifier.width(8.dp))

                    // Number and type are required; extension and custom name are not. For
                    // example, a filled-in number with the type left at Choose... sets
                    // selectedPhoneTypeError to Required, and nothing is sent.
                    Button(
                        onClick = {
                            phoneNumberError = if (phoneNumber.isBlank()) "Required" else null
                            selectedPhoneTypeError = if (selectedPhoneType.isBlank()) "Required" else null
                            if (phoneNumberError == null && selectedPhoneTypeError == null) {
                                // editingPhone is non-null in this branch, so the built model
                                // keeps the edited phone's phoneID and overwrites its other
                                // fields.
                                val phoneModel = buildPhoneModel(
                                    editingPhone,
                                    contactID,
                                    phoneNumber,
                                    extensionNumber,
                                    selectedPhoneType,
                                    customPhoneName
                                )
                                // The form is reset right after the model is handed to the
                                // callback, before the view model reports success or failure, so
                                // after an error the entered values are no longer in the form.
                                onEditPhone(phoneModel)
                                resetPhoneForm(
                                    { editingPhone = it },
                                    { phoneNumber = it },
                                    { extensionNumber = it },
                                    { selectedPhoneType = it },
                                    { customPhoneName = it }
                                )
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) {
                        MaterialIcon(Icons.Filled.Save, null)
                    }
                } else {
                    Button(
                        onClick = {
                            phoneNumberError = if (phoneNumber.isBlank()) "Required" else null
                            selectedPhoneTypeError = if (selectedPhoneType.isBlank()) "Required" else null
                            if (phoneNumberError == null && selectedPhoneTypeError == null) {
                                val phoneModel = buildPhoneModel(
                                    editingPhone,
                                    contactID,
                                    phoneNumber,
                                    extensionNumber,
                                    selectedPhoneType,
                                    customPhoneName
                                )
                                // editingPhone is null in this branch, so buildPhoneModel starts
                                // from a fresh model with phoneID 0. As with Save, the form clears
                                // without waiting for the result.
                                onAddPhone(phoneModel)
                                resetPhoneForm(
                                    { editingPhone = it },
                                    { phoneNumber = it },
                                    { extensionNumber = it },
                                    { selectedPhoneType = it },
                                    { customPhoneName = it }
                                )
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) {
                        MaterialIcon(Icons.Filled.Add, null)
                    }
                }
            }
        })
    // Visibility is derived from phoneToDelete, so setting or clearing that state is what opens or
    // closes the dialog. Confirm calls onDeletePhone with the marked phone and then clears it; the
    // message uses the same display-name helper as the rows.
    DeleteConfirmDialog(
        show = phoneToDelete != null,
        title = "Delete Phone",
        message = "Are you sure you want to delete ${
            PublicFunctions.displayPhoneName(
                phoneToDelete?.phoneName, phoneToDelete?.customName
            )
        }?",
        onDismiss = { phoneToDelete = null },
        onConfirm = {
            phoneToDelete?.let { onDeletePhone(it) }
            phoneToDelete = null
        }
    )
}

/**
 * Email counterpart of ContactPhonesSection, with one address field and a Home/Work type. Unlike
 * the phone section, the form is drawn above the list of existing emails.
 */
@Composable
private fun ContactEmailsSection(
    existingEmails: List<ContactEmailsModel>,
    contactID: String,
    onAddEmail: (ContactEmailsModel) -> Unit,
    onEditEmail: (ContactEmailsModel) -> Unit,
    onDeleteEmail: (ContactEmailsModel) -> Unit,
) {
    // Null means add mode; non-null means the form edits this email and keeps its emailID.
    var editingEmail: ContactEmailsModel? by remember { mutableStateOf(null) }
    var emailAddress by remember { mutableStateOf("") }
    var selectedEmailType by remember { mutableStateOf("") }
    var emailToDelete: ContactEmailsModel? by remember { mutableStateOf(null) }

    // Value-to-label pairs. The empty value marks that no type is chosen and fails validation.
    val typeOptions = listOf(
        "" to "Choose...", "Home" to "Home", "Work" to "Work"
    )
    var emailAddressError by remember { mutableStateOf<String?>(null) }
    var selectedEmailTypeError by remember { mutableStateOf<String?>(null) }

    StandardCard(
        leadingContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                FloatingLabeledTextField(
                    value = emailAddress,
                    onValueChange = {
                        emailAddress = it
                    },
                    label = "Email Address",
                    placeholder = "Enter email",
                    isError = emailAddressError != null,
                    supportingText = emailAddressError
                )
                Spacer(Modifier.height(16.dp))
                FloatingLabeledDropDown(
                    options = typeOptions,
                    onValueChange = {
                        selectedEmailType = it
                    },
                    label = "Type",
                    selectedValue = selectedEmailType,
                    isError = selectedEmailTypeError != null,
                    supportingText = selectedEmailTypeError
                )
                Spacer(Modifier.height(16.dp))
                // Lists the existing emails after the form; an empty list shows a placeholder line
                // instead.
                if (existingEmails.isNotEmpty()) {
                    existingEmails.forEach { email ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Copies the email's address and its name, which holds the type
                                // value, into the form and enters edit mode.
                                IconButton(
                                    onClick = {
                                        editingEmail = email
                                        emailAddress = email.address
                                        selectedEmailType = email.name
                                    }, modifier = Modifier.size(32.dp)
                                ) {
                                    MaterialIcon(
                                        Icons.Filled.Edit, null, Modifier.size(28.dp)
                                    )
                                }
                                IconButton(
                                    onClick = {
                                        emailToDelete = email
                                    }, modifier = Modifier.size(32.dp)
                                ) {
                                    MaterialIcon(
                                        Icons.Filled.Delete, null, Modifier.size(28.dp)
                                    )
                                }
                            }

                            Spacer(Modifier.width(8.dp))

                            // weight(1f) gives the email text the width left over after the icon
                            // buttons and the spacer.
                            Box(
                                modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart
                            ) {
                                EmailRow(email.address, email.name)
                            }
                        }
                    }
                } else {
                    Text("No emails found.", color = Color.Gray)
                }
            }
        },
        headerContent = {},
        trailingContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Same mode split as for phones: Clear and Save while editing, Add otherwise.
                if (editingEmail != null) {
                    Button(
                        onClick = {
                            resetEmailForm(
                                { editingEmail = it },
                                { emailAddress = it },
                                { selectedEmailType = it })
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) {
                        MaterialIcon(Icons.Filled.Clear, null)
                    }

                    Spacer(Modifier.width(8.dp))

                    // Both address and type must be non-blank; the format of the address is not
                    // checked here.
                    Button(
                        onClick = {
                            emailAddressError = if (emailAddress.isBlank()) "Required" else null
                            selectedEmailTypeError = if (selectedEmailType.isBlank()) "Required" else null
                            if (emailAddressError == null && selectedEmailTypeError == null) {
                                // The contact ID is parsed to Int because the email model's
                                // parentID is numeric, while phones take the ID as a string.
                                val emailModel = buildEmailModel(
                                    editingEmail, contactID.toInt(), emailAddress, selectedEmailType
                                )
                                // As with phones, the form clears right after the callback,
                                // regardless of the save outcome.
                                onEditEmail(emailModel)
                                resetEmailForm(
                                    { editingEmail = it },
                                    { emailAddress = it },
                                    { selectedEmailType = it })
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) {
                        MaterialIcon(Icons.Filled.Save, null)
                    }
                } else {
                    Button(
                        onClick = {
                            emailAddressError = if (emailAddress.isBlank()) "Required" else null
                            selectedEmailTypeError = if (selectedEmailType.isBlank()) "Required" else null
                            if (emailAddressError == null && selectedEmailTypeError == null) {
                                // editingEmail is null here, so the new model starts with emailID
                                // 0.
                                val emailModel = buildEmailModel(
                                    editingEmail, contactID.toInt(), emailAddress, selectedEmailType
                                )
                                onAddEmail(emailModel)
                                resetEmailForm(
                                    { editingEmail = it },
                                    { emailAddress = it },
                                    { selectedEmailType = it })
                            }
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) {
                        MaterialIcon(Icons.Filled.Add, null)
                    }
                }
            }
        })

    // Driven by emailToDelete in the same way as the phone dialog; the message names the address
    // to be removed.
    DeleteConfirmDialog(
        show = emailToDelete != null,
        title = "Delete Email",
        message = "Are you sure you want to delete ${emailToDelete?.address}?",
        onDismiss = { emailToDelete = null },
        onConfirm = {
            emailToDelete?.let { onDeleteEmail(it) }
            emailToDelete = null
        })
}

/**
 * Builds a new ContactsModel from only the ID, names and title and passes it to
 * ContactsViewModel.saveContact. Any other ContactsModel fields take their constructor defaults,
 * not the values of the loaded contact. onSuccess receives a nullable message.
 */
internal fun saveContact(
    viewModel: ContactsViewModel,
    contactID: Int,
    firstName: String,
    lastName: String,
    title: String,
    onSuccess: (String?) -> Unit,
    onError: (String) -> Unit
) {
    val contact = ContactsModel(
        contactID = contactID, firstName = firstName, lastName = lastName, title = title
    )

    viewModel.saveContact(
        model = contact, onSuccess = onSuccess, onError = onError
    )
}

/**
 * Takes one setter per piece of state, because the form values are delegated locals of
 * ContactPhonesSection that only that composable can assign. It leaves edit mode and empties every
 * field; the error states are not touched.
 */
fun resetPhoneForm(
    setEditingPhone: (PhonesModel?) -> Unit,
    setPhoneNumber: (String) -> Unit,
    setExtension: (String) -> Unit,
    setPhoneName: (String) -> Unit,
    setCustomName: (String) -> Unit,
) {
    setEditingPhone(null)
    setPhoneNumber("")
    setExtension("")
    setPhoneName("")
    setCustomName("")
}

/**
 * Starts from the phone being edited, or from a blank phone with phoneID 0 when adding, then
 * overwrites the editable fields; customName survives only when the type is Custom. For example,
 * adding type Cell with custom text Boat and an empty extension gives phoneID 0, phoneName Cell,
 * customName null, and workExtension set to the empty string rather than null.
 */
private fun buildPhoneModel(
    editingPhone: PhonesModel?,
    parentID: String,
    phoneNumber: String,
    extension: String,
    phoneName: String,
    customName: String,
): PhonesModel {
    val base = editingPhone ?: PhonesModel(
        phoneID = 0,
        parentID = "",
        phoneName = "",
        customName = null,
        phoneNumber = "",
        workExtension = null
    )
    return base.copy(
        parentID = parentID,
        phoneNumber = phoneNumber,
        workExtension = extension,
        phoneName = phoneName,
        customName = if (phoneName == "Custom") customName else null
    )
}

/**
 * Same setter-based reset as resetPhoneForm, applied to the three email form states.
 */
private fun resetEmailForm(
    setEditingEmail: (ContactEmailsModel?) -> Unit,
    setEmailAddress: (String) -> Unit,
    setSelectedType: (String) -> Unit,
) {
    setEditingEmail(null)
    setEmailAddress("")
    setSelectedType("")
}

/**
 * Uses the edited email as the base so its emailID is kept, or a blank one with emailID 0 for a
 * new email, then sets parentID, the type name and the address. For example, adding an address
 * with type Work for contact 12 gives emailID 0, parentID 12 and name Work.
 */
private fun buildEmailModel(
    editingEmail: ContactEmailsModel?,
    parentID: Int,
    emailAddress: String,
    selectedType: String,
): ContactEmailsModel {
    val base = editingEmail ?: ContactEmailsModel(
        emailID = 0, parentID = null, name = "", address = ""
    )
    return base.copy(
        parentID = parentID, name = selectedType, address = emailAddress
    )
}

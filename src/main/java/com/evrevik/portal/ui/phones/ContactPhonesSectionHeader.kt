package com.evrevik.portal.ui.phones

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.evrevik.portal.models.PhonesModel

/**
 * The phone section's form and list (ContactPhonesSectionContent) over the caller's form values:
 * each field shows the value passed in and hands edits to its setter; the edit and delete buttons
 * hand their phone to setEditingPhone and setDeletingPhone. The type options' own selections
 * (phoneTypeOption, customTypeOption) are the caller's to keep; the form reads phoneName.
 */
@Composable
internal fun ContactPhonesSectionHeader(
    phoneTypes: List<Pair<String, String>>,
    list: List<PhonesModel>,
    phoneNumber: String,
    @Suppress("UNUSED_PARAMETER") phoneTypeOption: String?,
    phoneName: String,
    setPhoneNumber: (String) -> Unit,
    setExtension: (String) -> Unit,
    @Suppress("UNUSED_PARAMETER") setPhoneTypeOption: (String?) -> Unit,
    setPhoneName: (String) -> Unit,
    @Suppress("UNUSED_PARAMETER") setCustomTypeOption: (String?) -> Unit,
    setCustomName: (String) -> Unit,
    setEditingPhone: (PhonesModel?) -> Unit,
    setDeletingPhone: (PhonesModel?) -> Unit,
    extension: String,
    customName: String,
    @Suppress("UNUSED_PARAMETER") customTypeOption: String?,
) {
    val phoneNumberError = remember { mutableStateOf<String?>(null) }
    val phoneNameError = remember { mutableStateOf<String?>(null) }
    Column {
        ContactPhonesSectionContent(
            phoneTypeOptions = phoneTypes,
            phones = list,
            phoneNumber = Field(phoneNumber, setPhoneNumber),
            phoneNumberError = phoneNumberError,
            phoneName = Field(phoneName, setPhoneName),
            extension = Field(extension, setExtension),
            phoneNameError = phoneNameError,
            customName = Field(customName, setCustomName),
            editingPhone = Field(null, setEditingPhone),
            phoneToDelete = Field(null, setDeletingPhone)
        )(this)
    }
}

/** A value of the caller's state as MutableState: reads give the value, writes go to set. */
private class Field<T>(private val current: T, private val set: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = current
        set(value) = set(value)

    override fun component1(): T = current
    override fun component2(): (T) -> Unit = set
}

package com.evrevik.portal.ui.locations

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField

/**
 * One field of the location edit form: a dropdown showing selectedValue when options are given,
 * else a text field showing value. fieldName tags the field.
 */
@Composable
internal fun EditCustomField(
    label: String,
    fieldName: String,
    onValueChange: (String) -> Unit,
    value: String = "",
    selectedValue: String = "",
    options: List<Pair<String, String>>? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    if (options != null) {
        FloatingLabeledDropDown(
            modifier = Modifier.testTag(fieldName),
            label = label,
            value = selectedValue,
            onValueChange = onValueChange,
            options = options
        )
    } else {
        FloatingLabeledTextField(
            modifier = Modifier.testTag(fieldName),
            label = label,
            value = value,
            onValueChange = onValueChange,
            keyboardOptions = keyboardOptions
        )
    }
}

/*
 * Shows a date held as "yyyy-MM-dd" text in a read-only outlined field as MM/dd/yyyy, with the
 * label drawn over the top border, and opens the platform DatePickerDialog when tapped. The
 * incoming value is parsed and reformatted for display, and a picked date is formatted back to
 * yyyy-MM-dd and passed to onValueChange. A tap on a transparent overlay sets a state flag. The
 * next composition then seeds a calendar from the value, shows the dialog and clears the flag.
 * Blank, "1900-01-01", "0001-01-01" and unparsable values display as "N/A".
 */
package com.evrevik.portal.ui.components

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.ui.theme.AppThemes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A Floating Labeled Date Picker component with border notch support.
 * - Displays MM/dd/yyyy format
 * - Shows "N/A" for placeholder
 * - Opens Android DatePickerDialog
 */
@Composable
fun FloatingLabeledDatePicker(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "",
    placeholder: String = "Select date",
    isError: Boolean = false,
    supportingText: String? = null,
    // The screens also name supportingText errorMessage or errorText.
    errorMessage: String? = null,
    errorText: String? = null,
) {
    // errorMessage takes priority over errorText, which takes priority over supportingText; for
    // example, errorText "Required" with supportingText "Hint" yields "Required".
    @Suppress("NAME_SHADOWING")
    val supportingText = errorMessage ?: errorText ?: supportingText
    val context = LocalContext.current
    // A new Calendar instance is created on every composition, while the remembered listener below
    // keeps the instance it captured at first composition.
    val calendar = Calendar.getInstance()
    // This one pattern both parses the incoming value and formats picked dates, so callers must
    // supply yyyy-MM-dd strings for a date to display.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    
    // Whether the date picker dialog should be opened
    var showDialog by remember { mutableStateOf(false) }

    // Use 'remember' inside the function to create a stable listener instance
    val dateSetListener = remember {
        // The dialog reports zero-based months, the same as Calendar.set, so month passes through
        // unchanged; picking 5 March 2024 arrives as month 2 and emits "2024-03-05".
        DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, month: Int, day: Int ->
            calendar.set(year, month, day)
            val formattedDate = dateFormat.format(calendar.time)
            onValueChange(formattedDate)
        }
    }

    // Format the value for display in MM/dd/yyyy
    val displayValue = remember(value) {
        // These two fixed dates are treated the same as an empty value and never reach the parser.
        if (value.isBlank() || value == "1900-01-01" || value == "0001-01-01") {
            "N/A"
        } else {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range field such as
                // "2024-13-01" rolls over to 01/01/2025 instead of failing.
                val date = dateFormat.parse(value)
                if (date != null) {
                    SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date)
                } else {
                    "N/A"
                }
            } catch (e: Exception) {
                "N/A"
            }
        }
    }

    // This runs during composition, not in a click handler; clearing the flag right after show()
    // makes the dialog open once per tap rather than on every recomposition.
    if (showDialog) {
        // Initialize calendar with current value if available
        try {
            if (value.isNotBlank() && value != "1900-01-01" && value != "0001-01-01") {
                val date = dateFormat.parse(value)
                if (date != null) {
                    // If the value is empty, a fixed placeholder date or unparsable, the calendar
                    // keeps the current date, so the dialog opens on today.
                    calendar.time = date
                }
            }
        } catch (e: Exception) { }

        val datePickerDialog = DatePickerDialog(
            context,
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
        showDialog = false
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        ) {
            // readOnly with a no-op onValueChange means the only path that changes the value is
            // the dialog listener.
            OutlinedTextField(
                value = displayValue,
                onValueChange = { /* Read-only */ },
                modifier = Modifier.fillMaxWidth(),
                enabled = true,
                readOnly = true,
                placeholder = { 
                    if (displayValue == "N/A") {
                        Text(text = placeholder) 
                    }
                },
                trailingIcon = {
                    Icon(
                        imageVector = Icons.Default.DateRange,
                        contentDescription = "Select date"
                    )
                },
                isError = isError,
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    disabledTextColor = AppThemes.placeholder,
                    errorTextColor = MaterialTheme.colorScheme.error,
                    focusedContainerColor = MaterialTheme.colorScheme.background,
                    unfocusedContainerColor = MaterialTheme.colorScheme.background,
                    errorContainerColor = MaterialTheme.colorScheme.background,
                    cursorColor = MaterialTheme.colorScheme.primary
                )
            )
            
            // Overlay click interceptor to ensure the whole field is clickable
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickable { showDialog = true }
            )

            // Notch label - positioned to float on top of the border
            Box(
                modifier = Modifier
                    .offset(y = (-12).dp)
                    .padding(start = 12.dp)
            ) {
                // The background matches the field container and covers the border segment behind
                // the label, forming the notch; the -12dp offset lifts it onto the border, and the
                // outer 8dp top padding leaves room for it.
                Box(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.background)
                        .padding(horizontal = 4.dp, vertical = 0.dp)
                ) {
                    // The label colour follows isError, matching the field's error styling.
                    Text(
                        text = label,
                        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                }
            }
        }
        
        // Supporting text if needed
        if (isError && supportingText != null) {
            // This text appears only while isError is true, so a supportingText passed without
            // isError stays hidden.
            Text(
                text = supportingText,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = AppThemes.danger,
                fontSize = 12.sp
            )
        }
    }
}

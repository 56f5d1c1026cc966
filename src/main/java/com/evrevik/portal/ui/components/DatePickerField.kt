package com.evrevik.portal.ui.components

import android.app.DatePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.ui.theme.AppThemes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A filled, read-only date field: a tap opens the system date picker on selectedDate (or today
 * when it is blank or unreadable), and the chosen day comes back through onDateSelected as
 * yyyy-MM-dd, the form FloatingLabeledDatePicker uses. errorMessage, when not null, marks the
 * field and shows under it.
 */
@Composable
fun DatePickerField(
    selectedDate: String,
    onDateSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    colors: TextFieldColors = TextFieldDefaults.colors()
) {
    val context = LocalContext.current
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    val openPicker = {
        val calendar = Calendar.getInstance()
        runCatching { dateFormat.parse(selectedDate) }.getOrNull()?.let { calendar.time = it }
        DatePickerDialog(
            context,
            { _, year, month, day ->
                calendar.set(year, month, day)
                onDateSelected(dateFormat.format(calendar.time))
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    Column(modifier = modifier) {
        Box {
            TextField(
                value = selectedDate,
                onValueChange = { },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                placeholder = { Text("Select date") },
                trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = "Select date") },
                isError = errorMessage != null,
                singleLine = true,
                colors = colors
            )
            // The field is read-only; this layer takes the taps so the whole field opens the picker.
            Box(modifier = Modifier.matchParentSize().clickable { openPicker() })
        }
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = AppThemes.danger,
                fontSize = 12.sp
            )
        }
    }
}

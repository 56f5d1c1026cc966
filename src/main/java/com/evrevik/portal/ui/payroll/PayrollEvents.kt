package com.evrevik.portal.ui.payroll

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.models.PayrollModel
import com.evrevik.portal.ui.theme.AppThemes

/** Event bars drawn in one calendar day; the rest are counted in the day's "+N more". */
const val MAX_EVENT_ROWS = 3

/**
 * One thin bar per pay event of the day (up to MAX_EVENT_ROWS), green when paid and red when not,
 * with the employee's first name.
 */
@Composable
fun EventBars(eventsForDate: List<PayrollModel>) {
    eventsForDate.take(MAX_EVENT_ROWS).forEach { event ->
        Text(
            text = event.firstName.orEmpty(),
            color = Color.White,
            fontSize = 8.sp,
            lineHeight = 9.sp,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 1.dp)
                .background(if (event.paid) AppThemes.success else AppThemes.danger, RoundedCornerShape(2.dp))
                .padding(horizontal = 2.dp)
        )
    }
}

/**
 * The events dialog's body: the date with a close button, then a card per pay event of that date
 * (or a line saying there are none).
 */
@Composable
fun eventsDialogContent(
    date: String,
    events: List<PayrollModel>,
    accessLevel: String,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onMarkPaid: (Int) -> Unit,
    onMarkUnpaid: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "Payroll for $date", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = "Close")
            }
        }
        Column(modifier = Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
            if (events.isEmpty()) {
                Text(text = "No payroll events on this date.", color = Color.Gray, modifier = Modifier.padding(8.dp))
            }
            events.forEach { event ->
                PayrollEventCard(accessLevel, event, onEdit, onDelete, onMarkPaid, onMarkUnpaid)
            }
        }
    }
}

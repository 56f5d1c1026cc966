/*
 * Renders a payment search card whose filter, sort and export values all live with the caller:
 * each control shows a value passed in and reports edits through a callback. The only state kept
 * here is whether the advanced filters are shown. Every value and callback can arrive under two
 * sets of parameter names, and these are merged at the top into one set before any UI is built.
 * The header holds the title and the filter toggle, the body holds the search field, the optional
 * dropdowns and the export row, and the footer holds an optional balance line and the action
 * buttons.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Month
import java.time.Year

/**
 * The month, year, sort and export-format change callbacks have no default and must be passed.
 * Every other callback is nullable and falls back to its alias or to a no-op.
 */
@Composable
fun PaymentsSearchCard(
    modifier: Modifier = Modifier,
    title: String = "",
    balance: Double? = null,
    searchValue: String = "",
    onSearchValueChange: ((String) -> Unit)? = null,
    typeFilter: String = "",
    onTypeFilterChange: ((String) -> Unit)? = null,
    month: Int = 0,
    onMonthChange: (Int) -> Unit,
    year: Int = 0,
    onYearChange: (Int) -> Unit,
    sortBy: String = "",
    onSortByChange: (String) -> Unit,
    sortDir: String = "",
    onSortDirChange: (String) -> Unit,
    exportOption: String = "",
    onExportOptionChange: (String) -> Unit,
    onExportClick: (() -> Unit)? = null,
    onGoClick: (() -> Unit)? = null,
    onClearClick: (() -> Unit)? = null,
    showNewButton: Boolean = false,
    onNewClick: (() -> Unit)? = null,
    // The screens pass the parameters above under these names too.
    paginationLabel: String? = null,
    countText: String? = null,
    selectedClient: String? = null,
    onClientChange: ((String) -> Unit)? = null,
    selectedType: String? = null,
    onTypeChange: ((String) -> Unit)? = null,
    selectedMonth: Int? = null,
    selectedYear: Int? = null,
    selectedSortBy: String? = null,
    selectedSortDir: String? = null,
    selectedExportOption: String? = null,
    onExport: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    paginationVisible: Boolean = false,
    showLookup: Boolean = false,
    addNewPayment: (() -> Unit)? = null,
    onLookupClick: (() -> Unit)? = null,
) {
    // First non-null wins, so paginationLabel beats countText, which beats title; with both
    // aliases null the plain title is shown.
    @Suppress("NAME_SHADOWING")
    val title = paginationLabel ?: countText ?: title
    // The selected* aliases take precedence over the plain values whenever they are non-null, and
    // the same rule holds for each value below.
    @Suppress("NAME_SHADOWING")
    val searchValue = selectedClient ?: searchValue
    // Callbacks check the primary name first, then the alias, and end in an empty lambda so the
    // field always gets a function to call.
    @Suppress("NAME_SHADOWING")
    val onSearchValueChange = onSearchValueChange ?: onClientChange ?: {}
    @Suppress("NAME_SHADOWING")
    val typeFilter = selectedType ?: typeFilter
    @Suppress("NAME_SHADOWING")
    val onTypeFilterChange = onTypeFilterChange ?: onTypeChange ?: {}
    // A month or year of 0 means no selection; it is kept as 0 here and turned into an empty
    // dropdown value further down.
    @Suppress("NAME_SHADOWING")
    val month = selectedMonth ?: month
    @Suppress("NAME_SHADOWING")
    val year = selectedYear ?: year
    @Suppress("NAME_SHADOWING")
    val sortBy = selectedSortBy ?: sortBy
    @Suppress("NAME_SHADOWING")
    val sortDir = selectedSortDir ?: sortDir
    @Suppress("NAME_SHADOWING")
    val exportOption = selectedExportOption ?: exportOption
    @Suppress("NAME_SHADOWING")
    val onExportClick = onExportClick ?: onExport ?: {}
    // Three names feed the Go button; if all are null the button stays enabled but does nothing.
    @Suppress("NAME_SHADOWING")
    val onGoClick = onGoClick ?: onSearch ?: onRefresh ?: {}
    @Suppress("NAME_SHADOWING")
    val onClearClick = onClearClick ?: onReset ?: onClear ?: {}
    // Any one of the three flags is enough to request the button, but it only appears when a click
    // handler also resolved.
    @Suppress("NAME_SHADOWING")
    val showNewButton = showNewButton || paginationVisible || showLookup
    // Unlike the other callbacks this one stays nullable, so the footer can leave the button out
    // when no handler exists.
    @Suppress("NAME_SHADOWING")
    val onNewClick = onNewClick ?: addNewPayment ?: onLookupClick

    // Starts hidden and survives recomposition through remember only; it is not stored anywhere
    // the caller can see.
    var showFilters by remember { mutableStateOf(false) }

    val sortFields = listOf("Date" to "Date", "Amount" to "Amount", "Type" to "Type", "Payment ID" to "Payment#")
    val sortDirections = listOf("DESC" to "Descending", "ASC" to "Ascending")
    // The entry with an empty string stands for all types, matching an empty typeFilter.
    val typeOptions = listOf("" to "All Types", "Payment" to "Payment", "Invoice" to "Invoice", "Credit" to "Credit")
    val exportOptions = listOf("csv" to "CSV", "excel" to "Excel", "pdf" to "PDF")

    // Month names come from java.time.Month, so 3 gives MARCH, then march, then March, paired with
    // the value "3"; an empty value leads the list for all months.
    val months = listOf("" to "All Months") + (1..12).map { 
        val name = Month.of(it).name.lowercase().replaceFirstChar { char -> char.uppercase() }
        it.toString() to name
    }

    // Runs from the current year down to the fixed lower bound of 2021, newest first, so a year of
    // N yields N, N-1 and so on to 2021 after the all-years entry.
    val years = listOf("" to "All Years") + (Year.now().value downTo 2021).map { 
        it.toString() to it.toString() 
    }

    StandardCard(
        modifier = modifier,
        headerContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    text = if (showFilters) "Hide Filters" else "Show Filters",
                    modifier = Modifier.padding(start = 8.dp).clickable { showFilters = !showFilters },
                    fontSize = 14.sp
                )
            }
        },
        bodyContent = {
            Column {
                // Keyword Search
                FloatingLabeledTextField(
                    label = "Search",
                    value = searchValue,
                    onValueChange = onSearchValueChange,
                    placeholder = "Enter keyword..."
                )

                // Hiding the filters only stops drawing them; their values belong to the caller,
                // so they stay in effect and are not reset.
                if (showFilters) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // Advanced Filters
                    FloatingLabeledDropDown(
                        label = "Type",
                        value = typeFilter,
                        onValueChange = onTypeFilterChange,
                        placeholder = "Select type",
                        options = typeOptions
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    // Month 0 is shown as an empty value to match the all-months entry. A choice
                    // is parsed back to an Int, so "7" gives 7, and the empty value gives null and
                    // then 0.
                    FloatingLabeledDropDown(
                        label = "Month",
                        value = if (month != 0) month.toString() else "",
                        onValueChange = { onMonthChange(it.toIntOrNull() ?: 0) },
                        placeholder = "Select month",
                        options = months
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    // Same mapping as the month: 0 is empty, and a picked year string such as
                    // "2022" is sent back as 2022.
                    FloatingLabeledDropDown(
                        label = "Year",
                        value = if (year != 0) year.toString() else "",
                        onValueChange = { onYearChange(it.toIntOrNull() ?: 0) },
                        placeholder = "Select year",
                        options = years
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    FloatingLabeledDropDown(
                        label = "Sort By",
                        value = sortBy,
                        onValueChange = onSortByChange,
                        placeholder = "Select sort field",
                        options = sortFields
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    FloatingLabeledDropDown(
                        label = "Sort Direction",
                        value = sortDir,
                        onValueChange = onSortDirChange,
                        placeholder = "Select direction",
                        options = sortDirections
                    )
                }

                // The export row sits outside the filter block, so it is always shown.
                Spacer(modifier = Modifier.height(16.dp))

                // Export Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FloatingLabeledDropDown(
                        modifier = Modifier.weight(1f),
                        label = "Export Format",
                        value = exportOption,
                        onValueChange = onExportOptionChange,
                        placeholder = "Select format",
                        options = exportOptions
                    )

                    // The click callback gets no arguments; the caller must read the chosen format
                    // from its own exportOption state.
                    OutlinedButton(
                        onClick = onExportClick,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.secondary),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary)
                    ) {
                        Text("Export")
                    }
                }
            }
        },
        footerContent = {
            if (balance != null) {
                // The sign is handled apart from the number, so -1234.5 gives abs 1234.5,
                // formatted as 1,234.50 and shown as $-1,234.50, while 1234.5 shows as $1,234.50.
                // Zero is not negative and uses the primary color.
                val isNegative = balance < 0
                val absBalance = kotlin.math.abs(balance)
                // Without an explicit Locale, the grouping and decimal separators follow the
                // device's default locale.
                val formatted = String.format("%,.2f", absBalance)
                val displayValue = if (isNegative) "$" + "-$formatted" else "$$formatted"
                
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Balance:", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    Text(
                        text = displayValue,
                        color = if (isNegative) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Go and Clear are always drawn; when no handler was given they fall back to the
                // no-op lambdas resolved above.
                Button(
                    onClick = onGoClick,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text("Go")
                }
                Button(
                    onClick = onClearClick,
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                ) {
                    Text("Clear")
                }
                // Both conditions are needed: the smart cast on onNewClick lets it be passed as a
                // non-null onClick.
                if (showNewButton && onNewClick != null) {
                    OutlinedButton(
                        onClick = onNewClick,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.tertiary),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.tertiary)
                    ) {
                        Text("Make Payment")
                    }
                }
            }
        }
    )
}

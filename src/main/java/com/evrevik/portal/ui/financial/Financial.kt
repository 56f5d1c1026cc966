/*
 * Shows a financial dashboard driven by FinancialViewModel. FinancialView asks the view model to
 * load the current year and month once, then uses its loading flag to crossfade between a spinner
 * and FinancialOverview. FinancialOverview keeps its own month and year selections, builds four
 * bar entries from the view model's financialModel, and asks for another load only when Go is
 * pressed. Toasts from a ToastViewModel are drawn over the overview.
 */
package com.evrevik.portal.ui.financial

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.ui.components.FinancialBarEntry
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.SingleFinancialBarChart
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.viewmodels.FinancialViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import java.time.LocalDate
import java.time.Month

@Composable
fun FinancialView(viewModel: FinancialViewModel) {
    // Collected as Compose state, so each change to loading recomposes this function and switches
    // the Crossfade target.
    val isLoading = viewModel.loading.collectAsState()
    val currentYear = LocalDate.now().year
    // These holders let the effect below read today's month and year when it starts, even though
    // its Unit key never restarts it.
    val currentMonth = rememberUpdatedState(LocalDate.now().monthValue)
    val year = rememberUpdatedState(currentYear)

    // Runs once when FinancialView enters composition and not again on recomposition, so every
    // later load comes from the Go button.
    LaunchedEffect(Unit) {
        viewModel.loadFinancialData(year.value, currentMonth.value)
    }

    // While loading is true, FinancialOverview leaves composition and its remembered selections
    // are dropped. They are seeded again from the view model when loading ends.
    Crossfade(targetState = isLoading.value) { loading ->
        if (loading) {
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
                        text = "Loading financial data...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            FinancialOverview(viewModel)
        }
    }
}

@Composable
fun FinancialOverview(viewModel: FinancialViewModel) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // toast list is kept across recompositions.
    val toastViewModel: ToastViewModel = viewModel()

    val currentYear = LocalDate.now().year
    val currentMonth = LocalDate.now().monthValue

    // Both selections start at the period last loaded (today's month and year before any load),
    // which this view is composed anew after, and change only through the dropdowns below.
    val selectedYear = remember { mutableIntStateOf(viewModel.selectedYear.intValue.takeIf { it > 0 } ?: currentYear) }
    val selectedMonth = remember { mutableIntStateOf(viewModel.selectedMonth.intValue.takeIf { it > 0 } ?: currentMonth) }


    // Pairs each month number with a capitalised name. For example, 3 becomes "MARCH", then
    // "march", then "March".
    val months = remember {
        (1..12).map { it to Month.of(it).name.lowercase().replaceFirstChar { c -> c.uppercase() } }
    }

    // Subtraction binds tighter than the range operator, so this is (currentYear -
    // 10)..currentYear. That gives eleven years, listed newest first.
    val years = remember {
        (currentYear - 10..currentYear).toList().reversed()
    }

    // Read again on every recomposition, and all four entries below are rebuilt from whatever
    // model holds at that moment.
    val model = viewModel.financialModel.value

    val thisMonthEntry = FinancialBarEntry(
        label = "This Month",
        gross = model.thisMonthsGrossIncome,
        expenses = model.thisMonthsExpenses,
        payroll = model.thisMonthsPayroll,
        net = model.thisMonthsNetIncome
    )

    val thisYearEntry = FinancialBarEntry(
        label = "This Year",
        gross = model.thisYearsGrossIncome,
        expenses = model.thisYearsExpenses,
        payroll = model.thisYearsPayroll,
        net = model.thisYearsNetIncome
    )

    // Looks up the display name by month number. Any value from the dropdown lies in 1..12 and has
    // a match.
    val selectedMonthName = months.firstOrNull { it.first == selectedMonth.intValue }?.second

    // The label follows the dropdown as soon as it changes. The figures come from model and change
    // only after a load started by Go.
    val selectedMonthEntry = FinancialBarEntry(
        label = "$selectedMonthName of ${selectedYear.intValue}",
        gross = model.selectedMonthGrossIncome,
        expenses = model.selectedMonthExpenses,
        payroll = model.selectedMonthPayroll,
        net = model.selectedMonthNetIncome
    )

    val selectedYearEntry = FinancialBarEntry(
        label = "Year ${selectedYear.intValue}",
        gross = model.selectedYearGrossIncome,
        expenses = model.selectedYearExpenses,
        payroll = model.selectedYearPayroll,
        net = model.selectedYearNetIncome
    )

    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp)
    ) {
        Text("Income, Expenses & Payroll Comparison", style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.height(16.dp))

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            // The dropdown works with string keys. The value is the month number as text, and
            // toInt turns it back into a number, which works because every key was made from an
            // Int.
            FloatingLabeledDropDown(
                modifier = Modifier.fillMaxWidth(),
                value = selectedMonth.intValue.toString(),
                onValueChanged = { selectedMonth.intValue = it.toInt() },
                label = "Select a Month",
                labelText = "Month",
                items = months.map { it.first.toString() to it.second }
            )

            // Each year item uses the same string as its key and its display text, so the selected
            // key parses straight back to the year.
            FloatingLabeledDropDown(
                modifier = Modifier.fillMaxWidth(),
                value = selectedYear.intValue.toString(),
                onValueChanged = { selectedYear.intValue = it.toInt() },
                label = "Select a Year",
                labelText = "Year",
                items = years.map { it.toString() to it.toString() }
            )

            // Changing the dropdowns only updates local state. This button is the only place where
            // the selection is passed to loadFinancialData.
            Button(
                onClick = {
                    viewModel.loadFinancialData(
                        selectedYear.intValue,
                        selectedMonth.intValue
                    )
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Text("Go")
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The legend is listed in the same order as the gross, expenses, payroll and net
            // fields of each FinancialBarEntry.
            val chartItems = listOf(
                "Gross Income" to Color(0xFF28A745),
                "Expenses" to Color(0xFFDC3545),
                "Payroll" to Color(0xFFF17C0A),
                "Net Income" to Color(0xFF007BFF)
            )

            chartItems.forEach { (label, color) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .background(color, RoundedCornerShape(2.dp))
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(label, fontSize = 12.sp)
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        SingleFinancialBarChart("This Month", thisMonthEntry)
        SingleFinancialBarChart("This Year", thisYearEntry)
        // The title repeats the same month-name lookup as selectedMonthName, so it matches the
        // entry's own label.
        SingleFinancialBarChart(
            "${months.firstOrNull { it.first == selectedMonth.intValue }?.second} of ${selectedYear.intValue}",
            selectedMonthEntry
        )
        SingleFinancialBarChart("Year ${selectedYear.intValue}", selectedYearEntry)
    }

    // Emitted after the Column inside the Crossfade content. As a later child in that layout, it
    // draws on top of the scrolling overview.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}

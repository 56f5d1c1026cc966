/*
 * Stand-in for com.kizitonwose.calendar:compose (not served here; its core module is): just
 * rememberCalendarState and VerticalCalendar as the app's payroll calendar (ui/payroll/Payroll.kt)
 * calls them. The months from startMonth to endMonth scroll in a lazy column, each a header and its
 * weeks as rows of seven days from firstDayOfWeek; the first and last week are filled with the
 * neighbouring months' days (in-dates and out-dates), as the library's default outDateStyle does.
 */
package com.kizitonwose.calendar.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.DayPosition
import java.time.DayOfWeek
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/** The months a calendar shows and the one scrolled to the top. */
class CalendarState internal constructor(
    val startMonth: YearMonth,
    val endMonth: YearMonth,
    firstVisibleMonth: YearMonth,
    val firstDayOfWeek: DayOfWeek
) {
    internal val listState = LazyListState(indexOf(firstVisibleMonth))

    internal val monthCount: Int get() = indexOf(endMonth) + 1

    /** The month at the top of the calendar; it follows scrolling. */
    val firstVisibleMonth: CalendarMonth get() = monthAt(listState.firstVisibleItemIndex)

    /** Scrolls the month to the top; months outside startMonth..endMonth go no further than the ends. */
    suspend fun scrollToMonth(month: YearMonth) {
        listState.scrollToItem(indexOf(month).coerceIn(0, monthCount - 1))
    }

    private fun indexOf(month: YearMonth): Int = ChronoUnit.MONTHS.between(startMonth, month).toInt()

    internal fun monthAt(index: Int): CalendarMonth {
        val month = startMonth.plusMonths(index.toLong())
        val first = month.atDay(1)
        // Back to the first day of the week that holds the 1st, on to fill the last week.
        val start = first.minusDays(((first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7).toLong())
        val weeks = (ChronoUnit.DAYS.between(start, month.atEndOfMonth()) / 7 + 1).toInt()
        val weekDays = List(weeks) { w ->
            List(7) { d ->
                val date = start.plusDays((w * 7 + d).toLong())
                val position = when {
                    date < first -> DayPosition.InDate
                    date > month.atEndOfMonth() -> DayPosition.OutDate
                    else -> DayPosition.MonthDate
                }
                CalendarDay(date, position)
            }
        }
        return CalendarMonth(month, weekDays)
    }
}

@Composable
fun rememberCalendarState(
    startMonth: YearMonth,
    endMonth: YearMonth,
    firstVisibleMonth: YearMonth,
    firstDayOfWeek: DayOfWeek
): CalendarState = remember(startMonth, endMonth, firstDayOfWeek) {
    CalendarState(startMonth, endMonth, firstVisibleMonth, firstDayOfWeek)
}

/** The months of [state] one under another, each its header and its weeks of days. */
@Composable
fun VerticalCalendar(
    modifier: Modifier,
    state: CalendarState,
    dayContent: @Composable BoxScope.(CalendarDay) -> Unit,
    monthHeader: @Composable ColumnScope.(CalendarMonth) -> Unit
) {
    LazyColumn(modifier = modifier, state = state.listState) {
        items(count = state.monthCount, key = { state.startMonth.plusMonths(it.toLong()).toString() }) { index ->
            val month = remember(index, state) { state.monthAt(index) }
            Column(modifier = Modifier.fillMaxWidth()) {
                monthHeader(month)
                for (week in month.weekDays) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        for (day in week) {
                            Box(modifier = Modifier.weight(1f)) { dayContent(day) }
                        }
                    }
                }
            }
        }
    }
}

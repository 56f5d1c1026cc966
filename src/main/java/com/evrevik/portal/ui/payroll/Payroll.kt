/*
 * Shows payroll records on a scrollable month calendar and lets the user view, add, edit, delete
 * and mark records paid or unpaid. PayrollView fetches the access level and the payroll list each
 * time a shared counter changes. It shows a spinner while the view model reports loading, and
 * otherwise hands off to PayrollCalendarContent, which groups records by pay date and draws
 * CalendarView plus EventsDialog for a selected date. The header's Refresh button and a successful
 * delete both force a reload by incrementing that counter. Selection, dialog visibility and the
 * record pending deletion live in PayrollViewModel, and an access level equal to "Admin" unlocks
 * the edit, delete and paid-toggle controls in each PayrollEventCard.
 */
package com.evrevik.portal.ui.payroll

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PayrollModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.EventPaidDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.PayrollViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.kizitonwose.calendar.compose.VerticalCalendar
import com.kizitonwose.calendar.compose.rememberCalendarState
import com.kizitonwose.calendar.core.nextMonth
import com.kizitonwose.calendar.core.previousMonth
import kotlinx.coroutines.launch
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * Entry composable for the screen. It owns the access level and the refresh counter, reruns the
 * load whenever the counter changes, and switches between the loading indicator and the calendar
 * content based on the view model's loading flow.
 */
@Composable
fun PayrollView(
    navController: NavController,
    viewModel: PayrollViewModel,
    userViewModel: UserViewModel
) {
    // The toast view model is resolved from the current ViewModelStoreOwner. checkNotNull throws
    // an IllegalStateException with this message when no owner is provided, so the screen must be
    // hosted where one exists.
    val toastViewModel: ToastViewModel = viewModel(
        viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
    )

    // Starts empty, so until getAccessLevel's callback writes a value, every "Admin" check below
    // fails and the non-admin UI is shown.
    var accessLevel by remember { mutableStateOf("") }

    // Collected as state so that each change of the loading flow recomposes the Crossfade below.
    val isLoading by viewModel.loading.collectAsState()

    //Trigger refreshTigger by adding 1 to it thereby forcing LaunchedEffect
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Load payroll records only when triggered
    LaunchedEffect(refreshTrigger.intValue) {
        try {
            // The access level comes back through the callback, which assigns the remembered state
            // and triggers recomposition. It is requested before loadPayroll in the same effect
            // run, so it is fetched again on every refresh.
            userViewModel.getAccessLevel { setAccessLevel -> accessLevel = setAccessLevel}
            viewModel.loadPayroll()
        } catch (e: Exception) {

        }
    }

    // Crossfade animates between the two branches. While loading is true, PayrollCalendarContent
    // is out of composition, so everything remembered inside it, such as the calendar's scroll
    // position, starts over when loading ends.
    Crossfade(targetState = isLoading) { targetState ->
        if (targetState) {

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = "Loading payroll...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
        else {
            // The counter itself is passed down rather than a callback, so descendants can
            // increment it directly. Any increment changes the LaunchedEffect key above and reruns
            // the load.
            PayrollCalendarContent(
                toastViewModel = toastViewModel,
                navController = navController,
                accessLevel = accessLevel,
                viewModel = viewModel,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

/**
 * Turns the view model's payroll list into a per-date map and draws the calendar from it. When the
 * view model reports an open dialog for a selected date, it opens EventsDialog with that date's
 * records and with callbacks that route edit, delete and paid-status actions.
 */
@Composable
fun PayrollCalendarContent(
    toastViewModel: ToastViewModel,
    navController: NavController,
    accessLevel: String,
    viewModel: PayrollViewModel,
    refreshTrigger: MutableState<Int>
) {



    val payrollEvents by viewModel.payrollEvents.collectAsState()
    // Both values are read on each composition. The dialog below opens only when the flag is set
    // and a date has been selected.
    val selectedDate = viewModel.selectedDate.value
    val showDialog = viewModel.showEventDialog.value

    val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    // Each payDate must be in yyyy-MM-dd form, since LocalDate.parse with this formatter rejects
    // any other text. groupBy keeps records in their list order within each date, and a date with
    // no records has no key in the map.
    val eventsByDate = payrollEvents.groupBy {
        LocalDate.parse(it.payDate, dateFormatter)
    }

    Column {
        // Tapping a day only forwards the date to selectDate. Whether the dialog then opens
        // depends on the view model's showEventDialog flag read above.
        CalendarView(
            navController,
            modifier = Modifier.fillMaxWidth(),
            onDateClick = { date ->
                viewModel.selectDate(date)
            },
            eventsByDate = eventsByDate,
            refreshTrigger = refreshTrigger
        )

        if (showDialog && selectedDate != null) {
            // A selected date with no records gives an empty list, so the dialog still opens for
            // it.
            val eventsForDate = eventsByDate[selectedDate] ?: emptyList()
            // This pattern prints month and day without leading zeros, unlike the yyyy-MM-dd form
            // used to parse pay dates.
            val formattedDate = selectedDate.format(DateTimeFormatter.ofPattern("M/d/yyyy"))

            EventsDialog(
                toastViewModel = toastViewModel,
                viewModel = viewModel,
                accessLevel = accessLevel,
                date = formattedDate,
                events = eventsForDate,
                onDismiss = {
                    viewModel.dismissDialog()
                },
                onEdit = { payrollID ->
                    navController.navigate(
                        RouteBuilder.editPayroll(
                            payrollID.toString()
                        )
                    )
                },
                onDelete = { payrollID ->
                    val itemToSelect = eventsForDate.firstOrNull {
                        // The delete request carries only an ID, so the matching record is looked
                        // up among this date's records. If none matches, nothing is staged and no
                        // confirmation appears.
                        it.payrollID == payrollID
                    }

                    if (itemToSelect != null) {
                        // Set item and show dialog
                        viewModel.setItemToDelete(itemToSelect)
                        // The record is staged before the flag is raised, because EventsDialog
                        // shows the confirmation only when the flag is set and a staged record
                        // exists.
                        viewModel.setShowDeleteDialog(true)
                    }

                },
                onMarkPaid =  onMarkPaid@{ payrollID ->
                    viewModel.markPaid(
                        payrollID = payrollID,
                        onSuccess = { msg ->
                            toastViewModel.showToast(msg, ToastType.Success)
                        },
                        onError = { errMsg ->
                            toastViewModel.showToast(errMsg, ToastType.Error)
                        }
                    )
                },
                onMarkUnpaid = { payrollID ->
                    viewModel.markUnpaid(
                        payrollID = payrollID,
                        onSuccess = { msg ->
                            toastViewModel.showToast(msg, ToastType.Success)
                        },
                        onError = { errMsg ->
                            toastViewModel.showToast(errMsg, ToastType.Error)
                        }
                    )
                },
                refreshTrigger = refreshTrigger
            )
        }
    }
}
/**
 * Draws a card with the month header, a fixed weekday row and a vertically scrolling calendar.
 * Each day cell shows the date, a highlight for today, the day's event bars and an overflow count,
 * and tapping a cell reports its date through onDateClick.
 */
@Composable
fun CalendarView(
    navController: NavController,
    modifier: Modifier = Modifier,
    onDateClick: (LocalDate) -> Unit,
    eventsByDate: Map<LocalDate, List<PayrollModel>>,
    refreshTrigger: MutableState<Int>
) {

    val today = LocalDate.now()
    val coroutineScope = rememberCoroutineScope()

    // The calendar spans twelve months on either side of the current one, 25 months in all. These
    // values are recomputed on every composition, while the calendar state below keeps the ones
    // from its first composition.
    val startMonth = YearMonth.now().minusMonths(12)
    val endMonth   = YearMonth.now().plusMonths(12)

    // The week starts on Sunday to match the order of the weekday labels, so each label sits over
    // its own column.
    val state = rememberCalendarState(
        startMonth        = startMonth,
        endMonth          = endMonth,
        firstVisibleMonth = YearMonth.now(),
        firstDayOfWeek    = DayOfWeek.SUNDAY
    )

    // Derived from the state on each composition, so the header title and the Previous and Next
    // bounds follow the calendar as the user scrolls.
    val currentMonth = state.firstVisibleMonth.yearMonth
    val daysOfWeek   = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

    StandardCard(content = {

        CalendarHeader(
            navController,
            currentMonth,
            onPrev = { coroutineScope.launch {
                // scrollToMonth suspends, hence the launched coroutine. When the first month of
                // the range is visible, the guard makes Previous do nothing.
                if (currentMonth > startMonth) state.scrollToMonth(currentMonth.previousMonth)
            }},

            onNext = { coroutineScope.launch {
                // Same guard for Next: when the last month of the range is visible, pressing it
                // does nothing.
                if (currentMonth < endMonth) state.scrollToMonth(currentMonth.nextMonth)
            }},
            onRefresh = { refreshTrigger.value++ }
        )

        // Day-of-week header  (static, outside the scrollable calendar)
        Row(modifier = Modifier.fillMaxWidth()) {
            // Each label gets weight(1f), so seven equal columns line up with the seven day cells
            // of each calendar row.
            daysOfWeek.forEach { day ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .background(Color.White)
                        .border(0.5.dp, Color.LightGray),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = day,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // VerticalCalendar with bounded height
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(308.dp)) {
            // The surrounding Box gives the scrolling calendar a fixed 308dp height inside the
            // card. Each month also gets its own header text as it scrolls past, separate from the
            // CalendarHeader title.
            VerticalCalendar(
                state        = state,
                modifier     = modifier,
                monthHeader  = { month ->
                    Text(
                        text = month.yearMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                        fontWeight  = FontWeight.Bold,
                        modifier    = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        textAlign   = TextAlign.Center
                    )
                },
                dayContent = { day ->
                    val date         = day.date
                    val isToday      = date == today
                    val canSelect    = true

                    Box(modifier = Modifier
                                    .background(Color.White)
                                    .aspectRatio(1f)
                                    .clickable(enabled = canSelect) { if (canSelect) onDateClick(date) }
                                    .border(0.5.dp, Color.LightGray),
                        contentAlignment = Alignment.Center
                    ) {
                        // Inside each square cell (aspectRatio 1), the date badge sits on top,
                        // with the event bars and the overflow text stacked below it.
                        Column(
                            modifier            = Modifier.fillMaxSize(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Date number badge
                            Box(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .size(28.dp)
                                    .padding(4.dp)
                                    .background(
                                        color = if (isToday) MaterialTheme.colorScheme.primary else Color.Transparent,
                                        shape = RoundedCornerShape(50)
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // Modifier order matters on the badge around this number. The
                                // background is applied after size(28dp) and padding(4dp), so
                                // today's highlight is a 20dp circle, since RoundedCornerShape(50)
                                // rounds each corner by half the side.
                                Text(
                                    text = date.dayOfMonth.toString(),
                                    fontSize = 16.sp,
                                    color = when {
                                        // White text keeps the number readable on today's
                                        // primary-coloured circle.
                                        isToday      -> Color.White
                                        !canSelect   -> Color.Gray
                                        else         -> Color.Black
                                    }
                                )
                            }

                            // Colored event bars
                            EventBars(eventsForDate = eventsByDate[date] ?: emptyList())

                            // "N more" badge
                            val dayEvents = eventsByDate[date] ?: emptyList()
                            // Only records beyond MAX_EVENT_ROWS are counted here. With a limit of
                            // 3 and five records on a day, the text reads "+2 more".
                            if (dayEvents.size > MAX_EVENT_ROWS) {
                                Text(
                                    text      = "+${dayEvents.size - MAX_EVENT_ROWS} more",
                                    fontSize  = 8.sp,
                                    color     = MaterialTheme.colorScheme.primary,
                                    modifier  = Modifier.padding(top = 1.dp),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            )
        }
    })
}

/**
 * Stacks the visible month's title above a row of four identically styled buttons spread with
 * SpaceBetween. New navigates to the create route, while Previous, Next and Refresh only invoke
 * the callbacks passed in by CalendarView.
 */
@Composable
fun CalendarHeader(
    navController: NavController,
    currentMonth: YearMonth,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onRefresh: () -> Unit
) {
    //Header
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
        ,
    contentAlignment = Alignment.Center)
    {
        // Shows the month reported by the calendar state, so it changes when the user scrolls as
        // well as when the arrow buttons are used.
        Text(
            text = currentMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
            fontWeight = FontWeight.Bold, fontSize = 20.sp
        )
    }
    // Action buttons
    Row( modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 8.dp)
        , verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Shape and colours are shared by all four buttons below.
        val addPayrollShape = RoundedCornerShape(4.dp)
        val addPayrollBtnColors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        )
        Button(onClick = {
            navController.navigate(RouteBuilder.createPayroll())
        }, shape = addPayrollShape, colors = addPayrollBtnColors) {
            Icon(Icons.Filled.Add, contentDescription = "New")
        }

        Button(onClick = onPrev, shape = addPayrollShape, colors = addPayrollBtnColors) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous",) }

        Button(onClick = onNext, shape = addPayrollShape, colors = addPayrollBtnColors) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next",) }

        // onRefresh increments the shared counter, which reruns PayrollView's load effect.
        Button(onClick = onRefresh, shape = addPayrollShape, colors = addPayrollBtnColors) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh") }
    }
}

/**
 * Dialog for one date's records. It hosts the card list, the delete confirmation for a record
 * staged in the view model, and a toast host, and it closes itself when the view model signals
 * shouldDismissEventDialog.
 */
@Composable
fun EventsDialog(
    toastViewModel: ToastViewModel,
    viewModel: PayrollViewModel,
    accessLevel: String,
    date: String,
    events: List<PayrollModel>,
    onDismiss: () -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onMarkPaid: (Int) -> Unit,
    onMarkUnpaid: (Int) -> Unit,
    refreshTrigger: MutableState<Int>
) {

    // Read from the view model on each composition. The confirmation below is drawn only while
    // this flag is true and a record is staged.
    var showDeleteDialog = viewModel.showDeleteDialog.value
    val selectedItemToDelete = viewModel.itemToDelete.value

    val shouldDismiss by viewModel.shouldDismissEventDialog.collectAsState()

    // The effect reruns whenever the flag changes. Resetting the flag first returns the key to
    // false, so a later signal flips it to true again and reruns the effect; without the reset, a
    // second signal would leave the key unchanged and the dialog open.
    LaunchedEffect(shouldDismiss) {
        if (shouldDismiss) {
            viewModel.resetDismissDialog()
            viewModel.dismissDialog()
        }
    }


    // The caller's onDismiss clears the open-dialog state in the view model. It runs on a back
    // press or an outside tap, and is also handed to the content.
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The surface is centred inside the padded full-size box, so 16dp stays clear on each
            // side.
            Surface(
                modifier = Modifier
                    .align(Alignment.Center),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                shadowElevation = 12.dp
            ) {
                // eventsDialogContent receives the same callbacks, so actions taken inside it go
                // straight to the handlers built in PayrollCalendarContent.
                eventsDialogContent(
                    date = date,
                    events = events,
                    accessLevel = accessLevel,
                    onEdit = onEdit,
                    onDelete = onDelete,
                    onMarkPaid = onMarkPaid,
                    onMarkUnpaid = onMarkUnpaid,
                    onDismiss = onDismiss
                )
            }

            // Drawn in the same box as the surface, so the confirmation appears inside the dialog
            // window, above the record list.
            if (showDeleteDialog && selectedItemToDelete != null) {
                // The message quotes the staged record's full name as formatted by
                // displayFullName.
                val deleteMessage = "Are you sure you want to delete " +
                        "\"${PublicFunctions.displayFullName(
                            selectedItemToDelete.firstName, selectedItemToDelete.lastName)}" +
                        "\"?"
                // Both outcomes close the confirmation, clear the staged record and raise a toast
                // of the matching type. Only success increments the refresh counter, which reloads
                // the list so the deleted record leaves the calendar.
                DeleteConfirmDialog(
                    true,
                    "Delete Payroll",
                    deleteMessage,
                    onDismiss = {
                        showDeleteDialog = false
                        viewModel.setItemToDelete(null)
                    },
                    onConfirm = {

                        viewModel.deletePayroll(
                            payrollID = selectedItemToDelete.payrollID,
                            onSuccess = { successMessage ->
                                viewModel.setShowDeleteDialog(false)
                                viewModel.setItemToDelete(null)
                                refreshTrigger.value++
                                toastViewModel.showToast(
                                    successMessage,
                                    ToastType.Success
                                )
                            },
                            onError = { errorMessage ->
                                viewModel.setShowDeleteDialog(false)
                                viewModel.setItemToDelete(null)
                                toastViewModel.showToast(errorMessage, ToastType.Error)
                            }
                        )

                    },
                    confirmLabel = "Delete",
                    dismissLabel = "Cancel",
                    confirmPreLabel = "Deleting..."
                )
            }

            // Placed inside the dialog window so that toasts raised by actions here appear within
            // the dialog.
            ToastHost(toasts = toastViewModel.toasts, onDismiss = toastViewModel::dismissToast)
        }
    }
}

/**
 * Card for one record. The header holds the name and a coloured Paid/Unpaid badge, and the body
 * shows hours, amount and period. Admins also get a footer with edit and delete buttons, and can
 * tap the badge to confirm a status change in EventPaidDialog.
 */
@Composable
fun PayrollEventCard(
    accessLevel: String,
    event: PayrollModel,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onMarkPaid: (Int) -> Unit,
    onMarkUnpaid: (Int) -> Unit
) {
    // Remembered per card, so each record's confirmation opens independently.
    var showPaidDialog by remember { mutableStateOf(false) }

    // Toggle paid/unpaid status
    val toggleStatus = {
        if (event.paid) {
            // Picks the opposite of the current status: a paid record goes to onMarkUnpaid and an
            // unpaid one to onMarkPaid.
            onMarkUnpaid(event.payrollID)
        } else {
            onMarkPaid(event.payrollID)
        }
    }

    // Paid records use AppThemes.success as the badge background, and unpaid ones use
    // AppThemes.danger.
    val backgroundPaidOrUnpaidColor = if (event.paid) AppThemes.success else AppThemes.danger
    val statusModifier = Modifier
        .background(backgroundPaidOrUnpaidColor, RoundedCornerShape(6.dp))
        .border(0.5.dp, Color.White, RoundedCornerShape(6.dp))
        .padding(horizontal = 4.dp)
        .then(
            if (accessLevel == "Admin") {
                // Only admins get a clickable badge. For others it is plain text, and the status
                // cannot be changed from the card.
                Modifier.clickable {
                    showPaidDialog = true
                }
            } else {
                Modifier
            }
        )


    //Header for Card
    val cardHeader: @Composable () -> Unit = {
        Row(modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {

            // weight(1f) lets the name take whatever space the badge leaves. A long name is cut to
            // one line with an ellipsis rather than pushing the badge off the row.
            Text(
                PublicFunctions.displayFullName(event.firstName, event.lastName),
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Box(
                modifier = statusModifier,
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = if (event.paid) "Paid" else "Unpaid",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        // Dialog to confirm paid/unpaid status change
        EventPaidDialog(
            showPaidDialog,
            event.paid,
            { showPaidDialog = false },
            {
                // The confirm callback toggles and then closes. The dismiss callback before it
                // only closes, leaving the status unchanged.
                toggleStatus()
                showPaidDialog = false
            },
        )
    }

    val cardContent: @Composable ColumnScope.() -> Unit = {
        // Event details
        event.hours?.takeIf { it > 0 }?.let {
            // A null, zero or negative value skips the line. For example, hours of 0 show nothing,
            // while hours of 7.5 show a formatted Hours line.
            Text("Hours: ${PublicFunctions.formatDecimal(it)}")
        }
        event.otHours?.takeIf { it > 0 }?.let {
            // Overtime follows the same rule: only a positive value is shown.
            Text("OT Hours: ${PublicFunctions.formatDecimal(it)}")
        }
        Text("Amount: ${PublicFunctions.formatCurrency(event.amount)}")
        Text("Period: ${PublicFunctions.formatDate(event.startDate)} - ${PublicFunctions.formatDate(event.endDate)}")
    }

    // Edit and Delete buttons
    val accessLevelActions: (@Composable ColumnScope.() -> Unit)? = if (accessLevel == "Admin") {
        {
            // Edit goes through onEdit, which navigates to the edit route, and Delete goes through
            // onDelete, which stages the record for confirmation. Both pass this record's
            // payrollID.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = { onEdit(event.payrollID) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Edit,
                        contentDescription = "Edit"
                    )
                }

                Spacer(modifier = Modifier.width(4.dp))

                IconButton(
                    onClick = { onDelete(event.payrollID) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = "Delete",
                        tint = AppThemes.dangerDark
                    )
                }
            }
        }

    } else {
        // A null footer gives non-admin users a card without the action row.
        null
    }

    // Main card
    StandardCard(
        borderColor = MaterialTheme.colorScheme.primary,
        containerColor = MaterialTheme.colorScheme.onPrimary,
        titleColor = MaterialTheme.colorScheme.primary,
        content = cardContent,
        header = cardHeader,
        footer = accessLevelActions
    )
}

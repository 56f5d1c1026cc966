/*
 * Wraps signed-in screens in a modal drawer around a Scaffold with a top bar, and draws the
 * caller's content inside the Scaffold's padding. The drawer lists menuEntries in order, then a
 * divider and Sign Out. One remembered DrawerState opens and closes the drawer, driven by
 * coroutines from one composition scope. The route on top of the back stack is read as state; it
 * marks the selected entry and stops navigation to the screen already shown. Sign Out goes through
 * TokenManager before any navigation.
 */
package com.evrevik.portal.ui.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.evrevik.portal.R
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.theme.AppThemes
import kotlinx.coroutines.launch

/**
 * One entry of the signed-in menu: its label, icon, icon color and the route it opens.
 */
private data class MenuEntry(val label: String, val icon: Int, val tint: Color, val route: String)

// The top-level routes, which nothing else leads to. Profile opens the account screen and
// Settings the email settings, the first screen of each group.
private val menuEntries = listOf(
    MenuEntry("Home", R.drawable.fad_house, AppThemes.HomeIcon, RouteBuilder.home()),
    MenuEntry("Work Orders", R.drawable.fad_clipboard_list, AppThemes.WorkOrdersIcon, RouteBuilder.workOrders()),
    MenuEntry("Quotes", R.drawable.fad_clipboard, AppThemes.QuotesIcon, RouteBuilder.quotes()),
    MenuEntry("Clients", R.drawable.fal_address_book, AppThemes.ClientsIcon, RouteBuilder.clients()),
    MenuEntry("Employees", R.drawable.fal_id_card, AppThemes.EmployeesIcon, RouteBuilder.employees()),
    MenuEntry("Users", R.drawable.fal_users, AppThemes.UsersIcon, RouteBuilder.users()),
    MenuEntry("Vendors", R.drawable.fal_store, AppThemes.VendorsIcon, RouteBuilder.vendors()),
    MenuEntry("Items", R.drawable.fal_list, AppThemes.ItemsIcon, RouteBuilder.items()),
    MenuEntry("Parts", R.drawable.fal_hammer, AppThemes.PartsIcon, RouteBuilder.parts()),
    MenuEntry("Categories", R.drawable.fal_list_alt, AppThemes.CategoriesIcon, RouteBuilder.categories()),
    MenuEntry("Contact Titles", R.drawable.fal_user_tie, AppThemes.TitlesIcon, RouteBuilder.contactTitles()),
    MenuEntry("Payments", R.drawable.fal_money_bill, AppThemes.PaymentsIcon, RouteBuilder.payments()),
    MenuEntry("Locations", R.drawable.fal_location_dot, AppThemes.LocationsIcon, RouteBuilder.locations()),
    MenuEntry("Contacts", R.drawable.fal_address_book, AppThemes.ContactsIcon, RouteBuilder.contacts()),
    MenuEntry("Notes", R.drawable.fal_note_sticky, AppThemes.NotesIcon, RouteBuilder.notes()),
    MenuEntry("Attachments", R.drawable.fal_paperclip, AppThemes.AttachmentsIcon, RouteBuilder.attachments()),
    MenuEntry("Phones", R.drawable.fal_phone, AppThemes.PhonesIcon, RouteBuilder.phones()),
    MenuEntry("Messages", R.drawable.fad_envelope, AppThemes.HomeIcon, RouteBuilder.messages()),
    MenuEntry("Financial", R.drawable.fal_file_invoice_dollar, AppThemes.FinancialIcon, RouteBuilder.financial()),
    MenuEntry("Expenses", R.drawable.fal_wallet, AppThemes.ExpensesIcon, RouteBuilder.expenses()),
    MenuEntry("Expense Categories", R.drawable.fal_table_columns, AppThemes.CategoriesIcon, RouteBuilder.expenseCategories()),
    MenuEntry("Payroll", R.drawable.fal_money_check_dollar_pen, AppThemes.PayrollIcon, RouteBuilder.payroll()),
    MenuEntry("Log", R.drawable.fad_scroll, AppThemes.ItemsIcon, RouteBuilder.viewLog()),
    MenuEntry("Profile", R.drawable.fad_circle_user, AppThemes.UsersIcon, RouteBuilder.account()),
    MenuEntry("Settings", R.drawable.fad_gears, AppThemes.ItemsIcon, RouteBuilder.settingsEmail()),
)

/**
 * The frame of every signed-in screen: a top bar whose menu button (fad_bars) opens a drawer that
 * leads to each top-level route, and to Sign Out. Choosing an entry closes the drawer and opens
 * its route once (the entry already on top is not stacked again). Sign Out forgets the session
 * token and the notification token, then opens the login route with the back stack cleared, so
 * Back cannot return to a signed-in screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainLayout(navController: NavController, content: @Composable () -> Unit) {
    // The drawer and the top bar's menu button share this state; it starts closed and survives
    // recomposition.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // open and close are suspend calls, so clicks launch them here; the scope ends when MainLayout
    // leaves composition.
    val scope = rememberCoroutineScope()
    // The drawer recomposes whenever the top entry changes. The value is null when the stack is
    // empty; then no entry is selected and any entry's click navigates. Selection is plain string
    // equality between entry.route and the destination's route, so an entry shows as selected only
    // when the two strings are identical.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    // Swiping from the edge opens the same drawer as the menu button, because gestures are left at
    // the drawer's default.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // The column scrolls because the 25 entries plus Sign Out can be taller than the
                // drawer.
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    // Each click starts the close animation and navigates in the same frame.
                    // Navigation pushes onto the stack without popping, so Back walks back through
                    // earlier menu choices. launchSingleTop also stops a duplicate when the top
                    // entry changed after currentRoute was last read.
                    menuEntries.forEach { entry ->
                        NavigationDrawerItem(
                            label = { Text(entry.label) },
                            icon = { MenuIcon(painterResource(entry.icon), entry.tint) },
                            selected = currentRoute == entry.route,
                            onClick = {
                                scope.launch { drawerState.close() }
                                if (entry.route != currentRoute) navController.navigate(entry.route) { launchSingleTop = true }
                            },
                            modifier = Modifier.padding(horizontal = 12.dp)
                        )
                    }
                    // Separates the route entries from Sign Out, with 8 dp above and below.
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                    // Never shown as selected. Both tokens are cleared before navigate is called,
                    // so they are already gone when the login route opens.
                    NavigationDrawerItem(
                        label = { Text("Sign Out") },
                        icon = {
                            MenuIcon(painterResource(R.drawable.fad_right_from_bracket), AppThemes.danger)
                        },
                        selected = false,
                        onClick = {
                            scope.launch { drawerState.close() }
                            TokenManager.clearToken()
                            TokenManager.clearFcmToken()
                            navController.navigate(RouteBuilder.login()) {
                                // The graph id names the root of the whole graph, and inclusive
                                // pops the root too, which leaves the login entry alone on the
                                // stack.
                                popUpTo(navController.graph.id) { inclusive = true }
                            }
                        },
                        modifier = Modifier.padding(horizontal = 12.dp)
                    )
                }
            }
        }
    ) {
        // The Scaffold measures the top bar and passes its height in as padding, so the content
        // starts below it.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.app_name)) },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            // Tinted by navigationIconContentColor below, so it shows onPrimary on
                            // the primary bar.
                            Icon(
                                painter = painterResource(R.drawable.fad_bars),
                                contentDescription = "Menu",
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        titleContentColor = MaterialTheme.colorScheme.onPrimary,
                        navigationIconContentColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            },
            containerColor = AppThemes.AppBackground
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The Scaffold padding keeps content clear of the top bar, and fillMaxSize gives
                // it the rest of the window.
                content()
            }
        }
    }
}

/**
 * Draws a drawer icon at a fixed 20 dp in the given tint; it has no content description because
 * the entry's label text names it.
 */
@Composable
private fun MenuIcon(painter: Painter, tint: Color) {
    Icon(painter = painter, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
}

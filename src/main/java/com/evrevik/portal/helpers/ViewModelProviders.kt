/*
 * Builds the screen models used by the Compose UI, each from a Retrofit service interface made by
 * RetrofitClient.createService and, in most cases, a UserPreferences made from the current Android
 * Context. Each object is wrapped in remember without keys. A call site therefore builds its
 * service, preferences and model on first composition and gets the same instances back on every
 * recomposition, until that call site leaves the composition. Nothing is shared between providers
 * or between call sites, so two screens calling the same provider hold two independent models. The
 * models are built by direct constructor calls rather than through a ViewModelStore, so their
 * lifetime follows the composition rather than an Activity or navigation entry.
 */
package com.evrevik.portal.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.evrevik.portal.network.CategoryService
import com.evrevik.portal.network.ClientAttachmentService
import com.evrevik.portal.network.ClientLocationService
import com.evrevik.portal.network.ClientNoteService
import com.evrevik.portal.network.ClientPhoneService
import com.evrevik.portal.network.ClientService
import com.evrevik.portal.network.ClientUserService
import com.evrevik.portal.network.ContactService
import com.evrevik.portal.network.ContactTitleService
import com.evrevik.portal.network.EmployeeAttachmentService
import com.evrevik.portal.network.EmployeeService
import com.evrevik.portal.network.ExpenseCategoryService
import com.evrevik.portal.network.ExpenseService
import com.evrevik.portal.network.FinancialService
import com.evrevik.portal.network.ItemService
import com.evrevik.portal.network.LogService
import com.evrevik.portal.network.MessageService
import com.evrevik.portal.network.PartService
import com.evrevik.portal.network.PaymentService
import com.evrevik.portal.network.PayrollService
import com.evrevik.portal.network.ProfileService
import com.evrevik.portal.network.QuoteAttachmentService
import com.evrevik.portal.network.QuoteLineService
import com.evrevik.portal.network.QuoteNoteService
import com.evrevik.portal.network.QuotePhotoService
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.QuoteTechListService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.VendorService
import com.evrevik.portal.network.WorkOrderAttachmentService
import com.evrevik.portal.network.WorkOrderLineService
import com.evrevik.portal.network.WorkOrderNoteService
import com.evrevik.portal.network.WorkOrderPhotoService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.network.WorkOrderTechListService
import com.evrevik.portal.viewmodels.CategoriesViewModel
import com.evrevik.portal.viewmodels.ClientAttachmentsViewModel
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientPhonesViewModel
import com.evrevik.portal.viewmodels.ClientUsersViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.EmployeeAttachmentsViewModel
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.FinancialViewModel
import com.evrevik.portal.viewmodels.ItemsViewModel
import com.evrevik.portal.viewmodels.LogViewModel
import com.evrevik.portal.viewmodels.MessagesViewModel
import com.evrevik.portal.viewmodels.PartsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.PayrollViewModel
import com.evrevik.portal.viewmodels.ProfileViewModel
import com.evrevik.portal.viewmodels.QuoteAttachmentsViewModel
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.QuoteNotesViewModel
import com.evrevik.portal.viewmodels.QuotePhotosViewModel
import com.evrevik.portal.viewmodels.QuoteTechListViewModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.VendorsViewModel
import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import com.evrevik.portal.viewmodels.WorkOrderNotesViewModel
import com.evrevik.portal.viewmodels.WorkOrderPhotosViewModel
import com.evrevik.portal.viewmodels.WorkOrderTechListViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

@Composable
fun provideWorkOrderViewModel(): WorkOrderViewModel {
    // LocalContext.current is read here, outside remember, because the remember calculation lambda
    // disallows composable calls and reading a CompositionLocal is one; the lambda below captures
    // this local instead.
    val context = LocalContext.current
    // On recomposition this remember returns the service from the first pass, so createService
    // runs once per call site rather than once per recomposition.
    val workOrderService = remember { RetrofitClient.createService(WorkOrderService::class.java) }
    // The remember has no key, so the first Context seen is kept; if LocalContext later supplied a
    // different Context, this UserPreferences would keep the original one until the call site is
    // composed afresh.
    val userPreferences = remember { UserPreferences(context) }
    // This call site uses three remember slots in a fixed order, and wrapping any of them in a
    // condition would shift the slots on a later pass. Example: recomposing this screen five times
    // still yields one service, one UserPreferences and one WorkOrderViewModel.
    return remember { WorkOrderViewModel(workOrderService, userPreferences) }
}

@Composable
fun provideWorkOrderLinesViewModel(): WorkOrderLinesViewModel {
    // The service is built inside the same remember lambda as the model, so both are created
    // together exactly once; with no UserPreferences needed, this provider reads no
    // CompositionLocal at all.
    return remember { WorkOrderLinesViewModel(RetrofitClient.createService(WorkOrderLineService::class.java)) }
}

@Composable
fun provideWorkOrderAttachmentsViewModel(): WorkOrderAttachmentsViewModel {
    val context = LocalContext.current
    val workOrderAttachmentService =
        remember { RetrofitClient.createService(WorkOrderAttachmentService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The lambda captures the two locals above only on first composition; later passes skip it,
    // which is harmless because those locals come back from their own remember slots unchanged.
    return remember {
        WorkOrderAttachmentsViewModel(
            workOrderAttachmentService,
            userPreferences
        )
    }
}

@Composable
fun provideWorkOrderNotesViewModel(): WorkOrderNotesViewModel {
    val context = LocalContext.current
    val workOrderNoteService =
        remember { RetrofitClient.createService(WorkOrderNoteService::class.java) }
    // This WorkOrderService is a separate remembered object from the one provideWorkOrderViewModel
    // holds at its own call site; whether createService hands back a shared instance is up to
    // RetrofitClient.
    val workOrderService = remember { RetrofitClient.createService(WorkOrderService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The notes model is the only work order model here that takes two services: the note service
    // plus a work order service.
    return remember { WorkOrderNotesViewModel(workOrderNoteService, workOrderService, userPreferences) }
}

@Composable
fun provideWorkOrderTechListViewModel(): WorkOrderTechListViewModel {
    // Seven providers pass no UserPreferences: work order lines, both tech lists, quote lines,
    // client phones, profile and settings.
    return remember { WorkOrderTechListViewModel(RetrofitClient.createService(WorkOrderTechListService::class.java)) }
}

@Composable
fun provideWorkOrderPhotosViewModel(): WorkOrderPhotosViewModel {
    val context = LocalContext.current
    val workOrderPhotoService =
        remember { RetrofitClient.createService(WorkOrderPhotoService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // If the screen calling this leaves the composition, for example by navigating away, the
    // remembered model is dropped, and returning builds a new one with none of the earlier
    // in-memory state.
    return remember { WorkOrderPhotosViewModel(workOrderPhotoService, userPreferences) }
}

@Composable
fun provideQuoteViewModel(): QuoteViewModel {
    val context = LocalContext.current
    val quoteService = remember { RetrofitClient.createService(QuoteService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Same three-slot pattern as the work order provider: service, preferences, then model, each
    // created on first composition only.
    return remember { QuoteViewModel(quoteService, userPreferences) }
}

@Composable
fun provideQuoteLinesViewModel(): QuoteLinesViewModel {
    // The QuoteLineService instance lives only inside this remember and is reachable afterwards
    // only through the model.
    return remember { QuoteLinesViewModel(RetrofitClient.createService(QuoteLineService::class.java)) }
}

@Composable
fun provideQuoteAttachmentsViewModel(): QuoteAttachmentsViewModel {
    val context = LocalContext.current
    val quoteAttachmentService =
        remember { RetrofitClient.createService(QuoteAttachmentService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The attachment model receives the same UserPreferences object that was remembered one line
    // above, not a fresh one on each pass.
    return remember {
        QuoteAttachmentsViewModel(
            quoteAttachmentService,
            userPreferences
        )
    }
}

@Composable
fun provideQuoteNotesViewModel(): QuoteNotesViewModel {
    val context = LocalContext.current
    val quoteNoteService =
        remember { RetrofitClient.createService(QuoteNoteService::class.java) }
    val quoteService = remember { RetrofitClient.createService(QuoteService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Like the work order notes provider, this passes a second service, here a QuoteService
    // remembered separately from any held by provideQuoteViewModel.
    return remember { QuoteNotesViewModel(quoteNoteService, quoteService, userPreferences) }
}

@Composable
fun provideQuoteTechListViewModel(): QuoteTechListViewModel {
    // No Context is read here, so this provider can be called wherever composition runs, without
    // depending on LocalContext.
    return remember { QuoteTechListViewModel(RetrofitClient.createService(QuoteTechListService::class.java)) }
}

@Composable
fun provideQuotePhotosViewModel(): QuotePhotosViewModel {
    val context = LocalContext.current
    val quotePhotoService =
        remember { RetrofitClient.createService(QuotePhotoService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Each photo model gets its own UserPreferences, so two photo screens open at once hold two
    // separate preference objects.
    return remember { QuotePhotosViewModel(quotePhotoService, userPreferences) }
}

@Composable
fun provideClientViewModel(): ClientsViewModel {
    val context = LocalContext.current
    val clientService = remember { RetrofitClient.createService(ClientService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // provideClientViewModel returns a ClientsViewModel built over ClientService, following the
    // same create-once-per-call-site rule.
    return remember { ClientsViewModel(clientService, userPreferences) }
}

@Composable
fun provideClientAttachmentsViewModel(): ClientAttachmentsViewModel {
    val context = LocalContext.current
    val clientAttachmentService =
        remember { RetrofitClient.createService(ClientAttachmentService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The attachment service and preferences are remembered separately from those of the clients
    // provider, even when both appear on the same screen.
    return remember { ClientAttachmentsViewModel(clientAttachmentService, userPreferences) }
}

@Composable
fun provideClientPhonesViewModel(): ClientPhonesViewModel {
    // ClientPhonesViewModel takes only its service, so any preference data it needs must come
    // through that service or its own state.
    return remember { ClientPhonesViewModel(RetrofitClient.createService(ClientPhoneService::class.java)) }
}

@Composable
fun provideContactTitlesViewModel(): ContactTitlesViewModel {
    val context = LocalContext.current
    val contactTitleService = remember { RetrofitClient.createService(ContactTitleService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Contact titles follow the two-argument pattern: remembered service, then remembered
    // preferences, then the model built from both.
    return remember { ContactTitlesViewModel(contactTitleService, userPreferences) }
}

@Composable
fun provideCategoriesViewModel(): CategoriesViewModel {
    val context = LocalContext.current
    val categoryService = remember { RetrofitClient.createService(CategoryService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The category model is built once; a later change to the categories shown must go through the
    // model's own state, since this remember never rebuilds it.
    return remember { CategoriesViewModel(categoryService, userPreferences) }
}

@Composable
fun provideClientNoteViewModel(): ClientNotesViewModel {
    val context = LocalContext.current
    val clientNoteService =
        remember { RetrofitClient.createService(ClientNoteService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // provideClientNoteViewModel takes only the note service, unlike the quote and work order note
    // providers, which also take their parent service.
    return remember { ClientNotesViewModel(clientNoteService, userPreferences) }
}

@Composable
fun provideClientUserViewModel(): ClientUsersViewModel {
    val context = LocalContext.current
    val clientUserService =
        remember { RetrofitClient.createService(ClientUserService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // provideClientUserViewModel builds a ClientUsersViewModel; the model is created once per call
    // site, whatever its function name.
    return remember { ClientUsersViewModel(clientUserService, userPreferences) }
}

@Composable
fun provideContactsViewModel(): ContactsViewModel {
    val context = LocalContext.current
    val contactService = remember { RetrofitClient.createService(ContactService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Contacts and contact titles use separate services and separate UserPreferences objects, even
    // though both are client-side lookups.
    return remember { ContactsViewModel(contactService, userPreferences) }
}

@Composable
fun providePaymentsViewModel(): PaymentsViewModel {
    val context = LocalContext.current
    val paymentService = remember { RetrofitClient.createService(PaymentService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Payments keep the standard order of slots; adding a new remember should go at the same place
    // on every pass to keep slots aligned.
    return remember { PaymentsViewModel(paymentService, userPreferences) }
}

@Composable
fun providePartsViewModel(): PartsViewModel {
    val context = LocalContext.current
    val partService = remember { RetrofitClient.createService(PartService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The parts model is constructed only on the first pass; later passes return the cached
    // instance without touching PartService again.
    return remember { PartsViewModel(partService, userPreferences) }
}

@Composable
fun provideLocationsViewModel(): ClientLocationsViewModel {
    val context = LocalContext.current
    val locationService = remember { RetrofitClient.createService(ClientLocationService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // provideLocationsViewModel builds a ClientLocationsViewModel over ClientLocationService.
    return remember { ClientLocationsViewModel(locationService, userPreferences) }
}

@Composable
fun provideItemsViewModel(): ItemsViewModel {
    val context = LocalContext.current
    val itemService = remember { RetrofitClient.createService(ItemService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Items follow the same pattern; the model keeps the Context captured on first composition for
    // as long as it lives.
    return remember { ItemsViewModel(itemService, userPreferences) }
}

@Composable
fun provideUserViewModel(): UserViewModel {
    val context = LocalContext.current
    val userService = remember { RetrofitClient.createService(UserService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // UserViewModel gets its own UserPreferences here, separate from the instances built by every
    // other provider in this file.
    return remember { UserViewModel(userService, userPreferences) }
}

@Composable
fun provideVendorsViewModel(): VendorsViewModel {
    val context = LocalContext.current
    val vendorService = remember { RetrofitClient.createService(VendorService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    return remember { VendorsViewModel(vendorService, userPreferences) }
}

@Composable
fun provideProfileViewModel(): ProfileViewModel {
    // The profile model takes only its service; nothing from Context reaches it through this
    // provider.
    return remember { ProfileViewModel(RetrofitClient.createService(ProfileService::class.java)) }
}

@Composable
fun provideEmployeeViewModel(): EmployeesViewModel {
    val context = LocalContext.current
    val employeeService =
        remember { RetrofitClient.createService(EmployeeService::class.java) }
    val userPreferences = remember { UserPreferences(context) }

    // The blank line above changes nothing; the model is still built from the two remembered
    // values before it.
    return remember { EmployeesViewModel(employeeService, userPreferences) }
}

@Composable
fun provideEmployeeAttachmentsViewModel(): EmployeeAttachmentsViewModel {
    val context = LocalContext.current
    val employeeAttachmentService =
        remember { RetrofitClient.createService(EmployeeAttachmentService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    return remember {
        // Employee attachments mirror the other attachment providers: service and preferences
        // remembered first, then passed to the model.
        EmployeeAttachmentsViewModel(
            employeeAttachmentService,
            userPreferences
        )
    }
}

@Composable
fun provideMessagesViewModel(): MessagesViewModel {
    val context = LocalContext.current
    val messageService = remember { RetrofitClient.createService(MessageService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The messages model lives only as long as the calling composable stays in the composition, so
    // any messages it loaded are lost when that call site is disposed.
    return remember { MessagesViewModel(messageService, userPreferences) }
}

@Composable
fun provideSettingsViewModel(): SettingsViewModel {
    // Settings, like profile, takes a single service argument built inside the same remember.
    return remember { SettingsViewModel(RetrofitClient.createService(SettingService::class.java)) }
}

@Composable
fun provideExpensesViewModel(): ExpensesViewModel {
    val context = LocalContext.current
    val expenseService = remember { RetrofitClient.createService(ExpenseService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The expense service and preferences are created once; later recompositions return these same
    // objects.
    return remember { ExpensesViewModel(expenseService, userPreferences) }
}

@Composable
fun provideExpenseCategoriesViewModel(): ExpenseCategoriesViewModel {
    val context = LocalContext.current
    val expenseCategoryService = remember { RetrofitClient.createService(ExpenseCategoryService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Expense categories use a service distinct from the general CategoryService used by
    // provideCategoriesViewModel.
    return remember { ExpenseCategoriesViewModel(expenseCategoryService, userPreferences) }
}

@Composable
fun providePayrollViewModel(): PayrollViewModel {
    val context = LocalContext.current
    val payrollService = remember { RetrofitClient.createService(PayrollService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // Payroll follows the standard three-slot order; each call site gets its own PayrollViewModel.
    return remember { PayrollViewModel(payrollService, userPreferences) }
}

@Composable
fun provideFinancialViewModel(): FinancialViewModel {
    val context = LocalContext.current
    val financialService = remember { RetrofitClient.createService(FinancialService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The financial model is constructed on first composition only, with the Context-derived
    // preferences captured at that time.
    return remember { FinancialViewModel(financialService, userPreferences) }
}

@Composable
fun provideLogViewModel(): LogViewModel {
    val context = LocalContext.current
    val logService = remember { RetrofitClient.createService(LogService::class.java) }
    val userPreferences = remember { UserPreferences(context) }
    // The log provider completes the set: one remembered service, one remembered preferences
    // object and one remembered model per call site.
    return remember { LogViewModel(logService, userPreferences) }
}

/*
 * Produces the route strings that name each destination of the portal, as a stateless singleton of
 * pure functions. A route without arguments is just its fixed name. A route with arguments is the
 * name, then a slash, then each argument in parameter order, so workOrderView("42") gives
 * "workOrderView/42". Arguments are interpolated as given, with no encoding or checks. An empty ID
 * gives "workOrderView/", and a slash inside a value adds a further segment.
 */
package com.evrevik.portal.navigation

object RouteBuilder {
    fun login() = "login"
    fun forgotPassword() = "forgotPassword"
    /**
     * changePassword("u1") yields "changePassword/u1"; the user ID is the only segment after the
     * name.
     */
    fun changePassword(userID: String) = "changePassword/$userID"
    fun register() = "register"
    fun registerNew() = "registerNew"
    fun registerExisting(clientID: String) = "registerExisting/$clientID"
    fun registerLookup() = "registerLookup"

    fun home() = "home"

    // Work Orders
    fun workOrders() = "workOrders"
    fun workOrderView(woID: String) = "workOrderView/$woID"
    fun workOrderEdit(woID: String) = "workOrderEdit/$woID"
    fun workOrderDetails(woID: String) = "workOrderDetails/$woID"
    fun workOrderSow(woID: String) = "workOrderSow/$woID"
    fun workOrderEditSow(woID: String) = "workOrderEditSow/$woID"
    fun workOrderNotes(woID: String) = "workOrderNotes/$woID"
    fun workOrderTechList(woID: String) = "workOrderTechList/$woID"
    fun createWorkOrderNote(woID: String) = "createWorkOrderNote/$woID"
    /**
     * The string begins with "workOrderNoteEdit", which differs from the function name, so
     * anything comparing routes must use the string rather than the name; the photo edit below
     * follows the same pattern.
     */
    fun editWorkOrderNote(noteID: String) = "workOrderNoteEdit/$noteID"
    fun workOrderAttachments(woID: String) = "workOrderAttachments/$woID"
    fun workOrderPhotos(woID: String) = "workOrderPhotos/$woID"
    fun workOrderNewPhotos(woID: String) = "workOrderNewPhotos/$woID"
    fun editWorkOrderPhoto(photoID: String) = "workOrderPhotoEdit/$photoID"
    fun workOrderSortPhotos(woID: String) = "workOrderSortPhotos/$woID"

    // Quotes
    fun quotes() = "quotes"
    fun quoteView(quoteID: String) = "quoteView/$quoteID"
    fun quoteEdit(quoteID: String) = "quoteEdit/$quoteID"
    fun quoteDetails(quoteID: String) = "quoteDetails/$quoteID"
    fun quoteSow(quoteID: String) = "quoteSow/$quoteID"
    fun quoteEditSow(quoteID: String) = "quoteEditSow/$quoteID"
    fun quoteNotes(quoteID: String) = "quoteNotes/$quoteID"
    fun quoteTechList(quoteID: String) = "quoteTechList/$quoteID"
    fun createQuoteNote(quoteID: String) = "createQuoteNote/$quoteID"
    /**
     * As with the work-order versions, note and photo edits take the note or photo ID rather than
     * the quote ID, so the route alone does not carry the quote.
     */
    fun editQuoteNote(noteID: String) = "quoteNoteEdit/$noteID"
    fun quoteAttachments(quoteID: String) = "quoteAttachments/$quoteID"
    fun quotePhotos(quoteID: String) = "quotePhotos/$quoteID"
    fun quoteNewPhotos(quoteID: String) = "quoteNewPhotos/$quoteID"
    fun editQuotePhoto(photoID: String) = "quotePhotoEdit/$photoID"
    fun quoteSortPhotos(quoteID: String) = "quoteSortPhotos/$quoteID"

    // Client
    fun clients() = "clients"
    /**
     * The source value becomes the second segment, so lookupClient("quotes") gives
     * "lookupClient/quotes".
     */
    fun lookupClient(source: String) = "lookupClient/$source"
    fun createClient() = "createClient"
    fun clientEdit(clientID: String) = "clientEdit/$clientID"
    fun clientView(clientID: String) = "clientView/$clientID"
    fun clientAttachments(clientID: String) = "clientAttachments/$clientID"
    fun clientLocations(clientID: String) = "clientLocations/$clientID"
    /**
     * Two arguments give two segments in parameter order: lookupLocations("7", "wo") yields
     * "lookupLocations/7/wo", and swapping the arguments swaps the segments.
     */
    fun lookupLocations(clientID: String, source: String) = "lookupLocations/$clientID/$source"
    /**
     * Produces "clientCreateLocation/…", which is distinct from createLocation below, where the
     * same kind of argument yields "createLocation/…".
     */
    fun createClientLocation(clientID: String) = "clientCreateLocation/$clientID"
    fun editClientLocation(locationID: String) = "clientEditLocation/$locationID"
    fun clientNotes(clientID: String) = "clientNotes/$clientID"
    fun createClientNote(clientID: String) = "createClientNote/$clientID"
    fun editClientNote(noteID: String) = "clientNoteEdit/$noteID"
    fun clientUsers(clientID: String) = "clientUsers/$clientID"
    /**
     * The user ID comes first and the client ID second: editClientUser("u3", "c9") gives
     * "clientUserEdit/u3/c9".
     */
    fun editClientUser(userID: String, clientID: String) = "clientUserEdit/$userID/$clientID"
    fun clientWorkOrders(clientID: String) = "clientWorkOrders/$clientID"
    /**
     * The client ID precedes the location ID, so ("c9", "L2") gives "createWorkOrder/c9/L2",
     * without the "client" prefix.
     */
    fun createClientWorkOrder(clientID: String, locationID: String) =
        "createWorkOrder/$clientID/$locationID"
    fun clientQuotes(clientID: String) = "clientQuotes/$clientID"
    fun createClientQuote(clientID: String, locationID: String) =
        "createQuote/$clientID/$locationID"
    fun clientContacts(clientID: String) = "clientContacts/$clientID"
    fun editClientContact(contactID: String) = "clientContactEdit/$contactID"
    /**
     * The route name is "clientPhoneNumbers", which is longer than the function name.
     */
    fun clientPhones(clientID: String) = "clientPhoneNumbers/$clientID"
    fun clientPayments(clientID: String) = "clientPayments/$clientID"
    /**
     * Yields "createPayment/…" without the client prefix, while editClientPayment keeps
     * "clientPaymentEdit".
     */
    fun createClientPayment(clientID: String) = "createPayment/$clientID"
    fun editClientPayment(paymentID: String) = "clientPaymentEdit/$paymentID"

    // Employees
    fun employees() = "employees"
    fun createEmployee() = "createEmployee"
    fun employeeView(employeeID: String) = "employeeView/$employeeID"
    fun employeeEdit(employeeID: String) = "employeeEdit/$employeeID"
    fun employeeAttachments(employeeID: String) = "employeeAttachments/$employeeID"

    // Users, Vendors, Items, Parts, Categories, Locations, Contacts, Notes
    fun users() = "users"
    /**
     * The single segment is a parent ID, not a user ID.
     */
    fun createUser(parentID: String) = "createUser/$parentID"
    fun editUser(userID: String) = "userEdit/$userID"

    fun vendors() = "vendors"
    fun createVendor() = "createVendor"
    fun editVendor(vendorID: String) = "vendorEdit/$vendorID"

    fun items() = "items"
    fun createItem() = "createItem"
    fun editItem(itemID: String) = "itemEdit/$itemID"

    fun parts() = "parts"
    fun createPart() = "createPart"
    fun editPart(partID: String) = "partEdit/$partID"

    fun categories() = "categories"
    fun createCategory() = "createCategory"
    fun editCategory(categoryID: String) = "categoryEdit/$categoryID"

    fun contactTitles() = "contactTitles"
    fun createContactTitle() = "createContactTitle"
    fun editContactTitle(titleID: String) = "contactTitleEdit/$titleID"

    fun payments() = "payments"
    fun editPayment(paymentID: String) = "paymentEdit/$paymentID"

    fun locations() = "locations"
    fun createLocation(clientID: String) = "createLocation/$clientID"
    fun editLocation(locationID: String) = "editLocation/$locationID"

    fun contacts() = "contacts"
    /**
     * Uses "editContact", whereas editClientContact above yields "clientContactEdit" for a contact
     * ID.
     */
    fun editContact(contactID: String) = "editContact/$contactID"

    fun notes() = "notes"
    fun createNote(clientID: String) = "createNote/$clientID"
    fun editNote(noteID: String) = "editNote/$noteID"

    fun attachments() = "attachments"
    fun phones() = "phones"

    // Messages
    fun messages() = "messages"
    /**
     * The folder comes first and the message ID second: readMessage("inbox", "15") gives
     * "readMessage/inbox/15".
     */
    fun readMessage(folder: String, messID: String) = "readMessage/$folder/$messID"
    /**
     * The type segment precedes the message ID, the same layout readMessage uses for its folder.
     */
    fun composeMessage(type: String, messID: String) = "composeMessage/$type/$messID"

    // Account
    fun account() = "account"
    /**
     * Account and settings routes take no arguments, so each returns the same constant on every
     * call.
     */
    fun address() = "address"
    fun security() = "security"
    fun changeEmail() = "changeEmail"
    fun avatar() = "avatar"

    // Preferences
    fun preferences() = "preferences"

    // Settings
    fun settingsEmail() = "settingsEmail"
    fun settingsFilter() = "settingsFilter"
    fun settingsAddress() = "settingsAddress"
    fun settingsTax() = "settingsTax"
    fun settingsMerchant() = "settingsMerchant"
    fun settingsSite() = "settingsSite"

    // Financial
    fun financial() = "financial"
    fun expenses() = "expenses"
    fun createExpense() = "createExpense"
    fun editExpense(expenseID: String) = "expenseEdit/$expenseID"
    fun expenseCategories() = "expenseCategories"
    fun createExpenseCategory() = "createExpenseCategory"
    fun editExpenseCategory(categoryID: String) = "expenseCategoryEdit/$categoryID"
    fun payroll() = "payroll"
    fun createPayroll() = "createPayroll"
    /**
     * This route starts with "editPayroll", unlike editExpense and editExpenseCategory, which put
     * "Edit" last.
     */
    fun editPayroll(payrollID: String) = "editPayroll/$payrollID"

    // Log
    fun viewLog() = "viewLog"
}

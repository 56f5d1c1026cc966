/*
 * Stub server (stubs/server): the endpoints of the app's network/ExpenseService.kt: expenses,
 * newest first, with an optional receipt file (uploaded with the multipart add and save, served
 * back at fileUrl and by DownloadFile). SaveExpense takes either a JSON ExpensesModel or the
 * multipart form.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*
import com.google.gson.JsonObject

private val expenseFields = listOf("name", "description", "category", "amount", "expenseDate", "woRefID")

private fun Call.expenses(): List<JsonObject> {
    allow(*AccessLevels.STAFF)
    return store.expenses.all().sortedWith(compareByDescending<JsonObject> { it.s("expenseDate") ?: "" }.thenByDescending { it.i("expenseID") })
        .map { it.only(Shapes.expense) }
}

/** The expense's fields from the JSON body or, for a multipart request, its parts. */
private fun Call.expenseForm(): JsonObject =
    if (parts.isEmpty()) obj() else JsonObject().also { o -> for (f in listOf("expenseID") + expenseFields) o[f] = part(f) }

private fun Call.checkExpense(b: JsonObject) {
    requireFields(b, "name" to "Name", "category" to "Category", "expenseDate" to "Date")
    if (store.expenseCategories.all().none { it.s("name").equals(b.s("category")!!.trim(), ignoreCase = true) })
        throw Refusal(400, "Choose one of the expense categories.", mapOf("category" to "Choose one of the expense categories."))
    if ((b.d("amount") ?: 0.0) <= 0.0) throw Refusal(400, "Enter an amount above 0.", mapOf("amount" to "Enter an amount above 0."))
    if (dateOf(b.s("expenseDate")) == null) throw Refusal(400, "Enter a valid date.", mapOf("expenseDate" to "Enter a valid date."))
    b.s("woRefID")?.trim()?.takeIf { it.isNotEmpty() }?.let { wo ->
        if (store.workOrders[wo] == null) throw Refusal(400, "No work order #$wo.", mapOf("woRefID" to "No such work order."))
    }
}

/** Writes the form into the expense, and the file part (if any) as its receipt. */
private fun Call.fillExpense(e: JsonObject, b: JsonObject) {
    e["name"] = b.s("name")!!.trim()
    e["description"] = b.s("description")
    e["category"] = b.s("category")!!.trim()
    e["amount"] = money(b.d("amount")!!)
    e["expenseDate"] = dateOf(b.s("expenseDate")).toString()
    e["woRefID"] = b.s("woRefID")?.trim()?.takeIf { it.isNotEmpty() }
    file()?.let { f ->
        store.removeFile(e.s("_fileKey"))
        val stored = store.putFile(f.filename ?: "receipt", f.contentType, f.bytes)
        e["_fileKey"] = stored.key
        e["fileUrl"] = store.fileUrl(stored)
    }
}

private fun saved(message: String, e: JsonObject) =
    json(obj("success" to true, "message" to message, "fileUrl" to e.s("fileUrl"), "errors" to null, "data" to e.only(Shapes.expense)))

fun Api.expenseEndpoints() {
    get("expenses/GetExpenses") { c -> paged(c, "expenses", c.expenses()) }

    get("expenses/SearchExpenses") { c -> paged(c, "expenses", search(c.expenses(), null, c.q("searchValue"))) }

    get("expenses/GetExpense/{expenseID}") { c ->
        c.allow(*AccessLevels.STAFF)
        c.store.expenses[c.pInt("expenseID")]?.let { json(it.only(Shapes.expense)) } ?: notFound("Expense")
    }

    // Both SaveExpense overloads: the JSON ExpensesModel and the multipart form with a receipt.
    post("expenses/SaveExpense") { c ->
        c.allow(*AccessLevels.STAFF)
        val b = c.expenseForm()
        val e = c.store.expenses[b.i("expenseID")] ?: return@post notFound("Expense")
        c.checkExpense(b)
        c.fillExpense(e, b)
        saved("Expense saved.", e)
    }

    post("expenses/AddExpense") { c ->
        c.allow(*AccessLevels.STAFF)
        val b = c.expenseForm()
        c.checkExpense(b)
        val e = c.store.expenses.insert(JsonObject())
        c.fillExpense(e, b)
        saved("Expense added.", e)
    }

    delete("expenses/DeleteExpense/{expenseID}") { c ->
        c.allow(*AccessLevels.STAFF)
        val e = c.store.expenses.remove(c.pInt("expenseID")) ?: return@delete notFound("Expense")
        c.store.removeFile(e.s("_fileKey"))
        ok("Expense deleted.")
    }

    get("expenses/DownloadFile/{expenseID}") { c ->
        c.allow(*AccessLevels.STAFF)
        val e = c.store.expenses[c.pInt("expenseID")] ?: return@get notFound("Expense")
        val f = c.store.file(e.s("_fileKey")) ?: return@get notFound("Receipt")
        download(f.bytes, f.contentType, c.q("fileName")?.takeIf { it.isNotBlank() } ?: f.name)
    }
}

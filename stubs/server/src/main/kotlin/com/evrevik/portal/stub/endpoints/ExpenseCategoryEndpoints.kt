/*
 * Stub server (stubs/server): the endpoints of the app's network/ExpenseCategoryService.kt:
 * expense categories (a rename carries over to the expenses of that category).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val expenseCategories = NamedList({ it.expenseCategories }, Shapes.category, "categories", "Category") { s, old, new ->
    s.expenses.where { it.s("category") == old }.forEach { it["category"] = new }
}

fun Api.expenseCategoryEndpoints() {
    get("expense_categories/GetCategories") { c -> expenseCategories.paged(c) }
    get("expense_categories/GetNonPagedCategories") { c -> expenseCategories.whole(c) }
    get("expense_categories/SearchCategories") { c -> expenseCategories.search(c) }
    get("expense_categories/GetCategory/{categoryID}") { c -> expenseCategories.get(c, c.pInt("categoryID")) }
    post("expense_categories/SaveCategory") { c -> expenseCategories.save(c) }
    post("expense_categories/AddCategory") { c -> expenseCategories.add(c) }
    delete("expense_categories/DeleteCategory/{categoryID}") { c -> expenseCategories.delete(c, c.pInt("categoryID")) }
}

/*
 * Stub server (stubs/server): the endpoints of the app's network/CategoryService.kt: part
 * categories (a rename carries over to the parts of that category).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val partCategories = NamedList({ it.categories }, Shapes.category, "categories", "Category") { s, old, new ->
    s.parts.where { it.s("category") == old }.forEach { it["category"] = new }
}

fun Api.categoryEndpoints() {
    get("categories/GetCategories") { c -> partCategories.paged(c) }
    get("categories/GetNonPagedCategories") { c -> partCategories.whole(c) }
    get("categories/SearchCategories") { c -> partCategories.search(c) }
    get("categories/GetCategory/{categoryID}") { c -> partCategories.get(c, c.pInt("categoryID")) }
    post("categories/AddCategory") { c -> partCategories.add(c) }
    post("categories/SaveCategory") { c -> partCategories.save(c) }
    delete("categories/DeleteCategory/{categoryID}") { c -> partCategories.delete(c, c.pInt("categoryID")) }
}

/*
 * Stub server (stubs/server): list helpers shared by the endpoint files: pages (page, pageSize),
 * search by the app's search fields ("FirstName", "CompanyName", ...) and required-field checks.
 */
package com.evrevik.portal.stub

import com.google.gson.JsonObject

/** The call's page of these rows. */
fun <T> List<T>.pageOf(c: Call): List<T> = drop((c.page - 1) * c.pageSize).take(c.pageSize)

/** A paged list reply: {key: page, totalCount: all rows, extra...}. */
fun paged(c: Call, key: String, rows: List<Any?>, vararg extra: Pair<String, Any?>): Reply =
    json(obj(key to rows.pageOf(c), "totalCount" to rows.size, *extra))

/** A whole-list reply: {key: rows, totalCount: rows}. */
fun whole(key: String, rows: List<Any?>): Reply = json(obj(key to rows, "totalCount" to rows.size))

/**
 * The rows whose [field] contains [value] (case-insensitively). The field is the app's search key:
 * "FirstName" reads firstName, [aliases] maps others ("PeopleID" to "clientID"); a blank or unknown
 * field searches every text field. A blank value keeps every row.
 */
fun search(rows: List<JsonObject>, field: String?, value: String?, aliases: Map<String, String> = emptyMap()): List<JsonObject> {
    val v = value?.trim().orEmpty()
    if (v.isEmpty()) return rows
    val f = field?.trim().orEmpty()
    val key = aliases.entries.firstOrNull { it.key.equals(f, ignoreCase = true) }?.value ?: f
    return rows.filter { r ->
        val k = r.keySet().firstOrNull { it.equals(key, ignoreCase = true) && !it.startsWith("_") }
        if (k != null) r.s(k)?.contains(v, ignoreCase = true) == true
        else r.entrySet().any { (name, e) ->
            !name.startsWith("_") && e.isJsonPrimitive && e.asString.contains(v, ignoreCase = true)
        }
    }
}

/** Refuses (400, with the errors by field) when any of these fields is missing or blank. */
fun requireFields(body: JsonObject, vararg fields: Pair<String, String>) {
    val errors = fields.filter { (k, _) -> body.s(k).isNullOrBlank() }.associate { (k, label) -> k to "$label is required." }
    if (errors.isNotEmpty()) throw Refusal(400, errors.values.first(), errors)
}

/** Rounds money to cents. */
fun money(v: Double): Double = Math.round(v * 100.0) / 100.0

/*
 * Stub server (stubs/server): JSON helpers. Records are Gson JsonObjects whose field names are the
 * app's model property names; keys that start with "_" are the server's own and never leave it.
 */
package com.evrevik.portal.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** Any Kotlin value (null, String, Number, Boolean, JsonElement, List, Map) as JSON. */
fun jv(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Char -> JsonPrimitive(v.toString())
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(jv(it)) } }
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), jv(x)) } }
    else -> gson.toJsonTree(v)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, jv(v)) } }

fun parseJson(text: String): JsonElement =
    if (text.isBlank()) JsonNull.INSTANCE else JsonParser.parseString(text)

private fun JsonObject.prim(key: String): JsonPrimitive? = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive

/** The field as text (numbers and booleans as they are written), null when absent or null. */
fun JsonObject.s(key: String): String? = prim(key)?.asString

fun JsonObject.i(key: String): Int? = prim(key)?.let { p ->
    if (p.isNumber) p.asNumber.toDouble().toInt() else p.asString.trim().toDoubleOrNull()?.toInt()
}

fun JsonObject.d(key: String): Double? = prim(key)?.let { p ->
    if (p.isNumber) p.asDouble else p.asString.trim().toDoubleOrNull()
}

fun JsonObject.b(key: String): Boolean? = prim(key)?.let { p ->
    if (p.isBoolean) p.asBoolean else p.asString.trim().lowercase().let { it == "true" || it == "1" }
}

fun JsonObject.list(key: String): List<JsonElement> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()

operator fun JsonObject.set(key: String, value: Any?) = add(key, jv(value))

/** A copy whose fields are those of this record with the given fields written over them. */
fun JsonObject.with(vararg pairs: Pair<String, Any?>): JsonObject =
    deepCopy().also { o -> pairs.forEach { (k, v) -> o.add(k, jv(v)) } }

/** Writes the fields of [from] over this record, but for the [keep] ones (ids, owners, ...). */
fun JsonObject.merge(from: JsonObject, vararg keep: String): JsonObject {
    for ((k, v) in from.entrySet()) if (k !in keep && !k.startsWith("_")) add(k, v)
    return this
}

/** The element without the server's own "_" fields, for sending. */
fun public(e: JsonElement): JsonElement = when {
    e.isJsonObject -> JsonObject().also { o ->
        for ((k, v) in e.asJsonObject.entrySet()) if (!k.startsWith("_")) o.add(k, public(v))
    }
    e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(public(it)) } }
    else -> e
}

/**
 * A model's fields with the values a missing field takes, written compactly as "name:type"
 * words: s = "", i = 0, d = 0.0, b = false, l = [], and a trailing ? for null. Filling a record
 * from it gives the app every field its (non-null) Kotlin properties expect.
 */
class Shape(spec: String) {
    val fields: List<Pair<String, JsonElement>> = spec.trim().split(Regex("\\s+")).map { word ->
        val (name, type) = word.split(":")
        name to when {
            type.endsWith("?") -> JsonNull.INSTANCE
            type == "s" -> JsonPrimitive("")
            type == "i" -> JsonPrimitive(0)
            type == "d" -> JsonPrimitive(0.0)
            type == "b" -> JsonPrimitive(false)
            type == "l" -> JsonArray()
            else -> error("unknown type in $word")
        }
    }
    val names = fields.map { it.first }.toSet()
}

/** Adds each field of [shape] the record lacks (or has as null where the shape has a value). */
fun JsonObject.fill(shape: Shape): JsonObject {
    for ((k, v) in shape.fields) {
        val cur = get(k)
        if (cur == null || (cur.isJsonNull && !v.isJsonNull)) add(k, v.deepCopy())
    }
    return this
}

/** A new record of [shape]'s fields only, taken from [from] and filled. */
fun JsonObject.only(shape: Shape): JsonObject =
    JsonObject().also { o -> for ((k, _) in shape.fields) get(k)?.let { o.add(k, it) } }.fill(shape)

/*
 * Stub server (stubs/server): one request as an endpoint sees it (Call: path, query, JSON and
 * multipart body, the signed-in user) and the reply it gives (Reply: JSON, bare text or bytes).
 */
package com.evrevik.portal.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8

/** A part of a multipart/form-data body; [filename] is set for file parts. */
class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, UTF_8)
}

class Call(
    val server: StubServer,
    val method: String,
    val path: String,
    val headers: Map<String, String>,
    val body: ByteArray,
    rawQuery: String?,
) {
    val store: Store get() = server.store
    var params: Map<String, String> = emptyMap()
        internal set
    /** The signed-in user (a users record), when the request carries a valid token. */
    var user: JsonObject? = null
        internal set

    val query: Map<String, String> = parseQuery(rawQuery)

    /** A query parameter; null when absent. */
    fun q(name: String): String? = query[name]
    fun qInt(name: String): Int? = query[name]?.trim()?.toIntOrNull()
    fun qBool(name: String): Boolean = query[name]?.trim()?.lowercase() == "true"

    /** A path parameter of the route's template. */
    fun p(name: String): String = params[name] ?: ""
    fun pInt(name: String): Int = params[name]?.trim()?.toIntOrNull() ?: -1

    /** page and pageSize as the list calls send them (page from 1, pageSize 10 when absent). */
    val page: Int get() = (qInt("page") ?: 1).coerceAtLeast(1)
    val pageSize: Int get() = (qInt("pageSize") ?: 10).let { if (it <= 0) 10 else it }

    val json: JsonElement by lazy { parseJson(String(body, UTF_8)) }
    /** The JSON body as an object (an empty one when there is none). */
    fun obj(): JsonObject = json.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    fun array(): JsonArray = json.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    val parts: List<Part> by lazy { parseMultipart(headers["content-type"], body) }
    /** A text part of a multipart body. */
    fun part(name: String): String? = parts.firstOrNull { it.name == name && it.filename == null }?.text
    /** The first file part of a multipart body. */
    fun file(): Part? = parts.firstOrNull { it.filename != null }

    /** The signed-in user (routes that need one are refused before they run without it). */
    val me: JsonObject get() = user ?: throw Refusal(401, "Not signed in.")
    val myID: Int get() = me.i("userID") ?: 0
    val access: String get() = me.s("accessLevel") ?: ""

    /** Refuses the call (403) unless the signed-in user has one of the given access levels. */
    fun allow(vararg levels: String) {
        if (access !in levels) throw Refusal(403, "Your access level can't do this.")
    }
}

/** Thrown by an endpoint to answer with an error status and a GenericResponse-shaped body. */
class Refusal(val status: Int, message: String, val errors: Map<String, String>? = null) : Exception(message)

class Reply(
    val status: Int,
    val contentType: String,
    val bytes: ByteArray,
    val headers: Map<String, String> = emptyMap(),
)

/** A JSON reply (the server's own "_" fields are left out). */
fun json(value: Any?, status: Int = 200): Reply =
    Reply(status, "application/json; charset=utf-8", gson.toJson(public(jv(value))).toByteArray(UTF_8))

/** A bare text reply, for the calls the app reads with the scalars converter. */
fun text(value: String, status: Int = 200): Reply =
    Reply(status, "text/plain; charset=utf-8", value.toByteArray(UTF_8))

/** A GenericResponse (success, message, data). */
fun ok(message: String, data: Any? = null): Reply =
    json(obj("success" to true, "message" to message, "errors" to null, "data" to data))

/** A failed GenericResponse / ApiErrorResponse with the given status. */
fun fail(message: String, status: Int = 400, errors: Map<String, String>? = null): Reply =
    json(obj("success" to false, "message" to message, "errors" to errors, "data" to null), status)

fun notFound(what: String): Reply = fail("$what not found.", 404)

/** A download: the bytes with their type and a file name. */
fun download(bytes: ByteArray, contentType: String, fileName: String): Reply =
    Reply(200, contentType, bytes, mapOf("Content-Disposition" to "attachment; filename=\"$fileName\""))

fun parseQuery(raw: String?): Map<String, String> {
    if (raw.isNullOrEmpty()) return emptyMap()
    val out = LinkedHashMap<String, String>()
    for (pair in raw.split("&")) {
        if (pair.isEmpty()) continue
        val k = pair.substringBefore("=")
        val v = if ("=" in pair) pair.substringAfter("=") else ""
        out[URLDecoder.decode(k, UTF_8)] = URLDecoder.decode(v, UTF_8)
    }
    return out
}

private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
    var i = from
    outer@ while (i <= hay.size - needle.size) {
        for (j in needle.indices) if (hay[i + j] != needle[j]) { i++; continue@outer }
        return i
    }
    return -1
}

/** Splits a multipart/form-data body into its parts. */
fun parseMultipart(contentType: String?, body: ByteArray): List<Part> {
    if (contentType == null || !contentType.lowercase().startsWith("multipart/")) return emptyList()
    val boundary = contentType.split(";").map { it.trim() }
        .firstOrNull { it.lowercase().startsWith("boundary=") }?.substringAfter("=")?.trim('"')
        ?: return emptyList()
    val delim = "--$boundary".toByteArray(UTF_8)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        var start = pos + delim.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        if (start + 1 < body.size && body[start] == '\r'.code.toByte()) start += 2
        val next = indexOf(body, delim, start)
        if (next < 0) break
        val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headEnd in start until next) {
            val head = String(body, start, headEnd - start, UTF_8)
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
            val content = body.copyOfRange(headEnd + 4, maxOf(headEnd + 4, end))
            var name = ""
            var filename: String? = null
            var type: String? = null
            for (line in head.split("\r\n")) {
                val lower = line.lowercase()
                if (lower.startsWith("content-disposition:")) {
                    Regex("""(\w+)="([^"]*)"""").findAll(line).forEach { m ->
                        when (m.groupValues[1].lowercase()) {
                            "name" -> name = m.groupValues[2]
                            "filename" -> filename = m.groupValues[2]
                        }
                    }
                } else if (lower.startsWith("content-type:")) {
                    type = line.substringAfter(":").trim()
                }
            }
            parts += Part(name, filename, type, content)
        }
        pos = next
    }
    return parts
}

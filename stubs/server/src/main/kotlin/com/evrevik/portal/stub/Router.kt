/*
 * Stub server (stubs/server): the router. Endpoint files register routes on an Api by HTTP method
 * and path template, written as the app's Retrofit annotations write them (relative to the base
 * URL, {name} for a path parameter).
 */
package com.evrevik.portal.stub

import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8

typealias Handler = (Call) -> Reply

/**
 * A route. [anonymous] routes run without a signed-in user; the others refuse a call without a
 * valid Bearer token (401). With [rest], the last {param} takes the rest of the path, slashes and
 * all, or "" when nothing follows (Retrofit's @Path(encoded = true) subdirectories).
 */
class Route(val method: String, val template: String, val anonymous: Boolean, val rest: Boolean, val handler: Handler) {
    private val segments = template.trim('/').split("/")
    val literals = segments.count { !it.startsWith("{") }

    fun match(path: List<String>): Map<String, String>? {
        val fixed = if (rest) segments.size - 1 else segments.size
        if (rest) { if (path.size < fixed) return null } else if (path.size != fixed) return null
        val params = LinkedHashMap<String, String>()
        for (i in 0 until fixed) {
            val t = segments[i]
            if (t.startsWith("{")) params[t.trim('{', '}')] = decode(path[i])
            else if (!t.equals(path[i], ignoreCase = true)) return null
        }
        if (rest) params[segments.last().trim('{', '}')] = path.drop(fixed).joinToString("/") { decode(it) }
        return params
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), UTF_8)
}

class Api {
    val routes = mutableListOf<Route>()

    fun route(method: String, template: String, anonymous: Boolean, rest: Boolean, handler: Handler) {
        routes += Route(method, template, anonymous, rest, handler)
    }

    fun get(template: String, anonymous: Boolean = false, rest: Boolean = false, handler: Handler) =
        route("GET", template, anonymous, rest, handler)
    fun post(template: String, anonymous: Boolean = false, rest: Boolean = false, handler: Handler) =
        route("POST", template, anonymous, rest, handler)
    fun put(template: String, anonymous: Boolean = false, rest: Boolean = false, handler: Handler) =
        route("PUT", template, anonymous, rest, handler)
    fun delete(template: String, anonymous: Boolean = false, rest: Boolean = false, handler: Handler) =
        route("DELETE", template, anonymous, rest, handler)

    /** The route for a method and path (segments without the leading slash), with its params. */
    fun find(method: String, path: String): Pair<Route, Map<String, String>>? {
        val segs = path.trim('/').split("/")
        return routes.asSequence()
            .filter { it.method == method }
            .mapNotNull { r -> r.match(segs)?.let { r to it } }
            .sortedByDescending { it.first.literals }
            .firstOrNull()
    }

    fun pathKnown(path: String): Boolean =
        listOf("GET", "POST", "PUT", "DELETE").any { find(it, path) != null }
}

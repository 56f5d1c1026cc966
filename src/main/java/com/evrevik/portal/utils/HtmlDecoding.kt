package com.evrevik.portal.utils

import com.google.gson.JsonParser

/**
 * WebView.evaluateJavascript hands a script's string result over as a JSON string literal
 * ("\"<p>a<\/p>\""); this gives back the HTML it holds. A value that isn't such a literal is
 * returned as it is.
 */
fun decodeEscapedHtml(value: String): String {
    val trimmed = value.trim()
    if (trimmed.length < 2 || !trimmed.startsWith("\"") || !trimmed.endsWith("\"")) return value
    return try {
        JsonParser.parseString(trimmed).asString
    } catch (e: Exception) {
        value
    }
}

@JvmName("decodeEscapedHtmlOf")
fun String.decodeEscapedHtml(): String = decodeEscapedHtml(this)

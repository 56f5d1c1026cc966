/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.evrevik.portal.ui.notes

fun contentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>
): (Int) -> Any? = { index -> contentType(items[index]) }

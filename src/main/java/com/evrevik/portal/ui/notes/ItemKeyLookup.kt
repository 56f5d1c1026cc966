/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.evrevik.portal.ui.notes

fun itemKey(
    key: (Any?) -> Any,
    items: List<Any?>
): (Int) -> Any = { index -> key(items[index]) }

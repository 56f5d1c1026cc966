package com.evrevik.portal.ui.notes

// Default lookup that yields null for every item.
val NULL_ITEM_KEY: (Any?) -> Any? = { it?.let { null } }

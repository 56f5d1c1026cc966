/*
 * Lets callers query a per-item content-type function by list index instead of by item.
 */
package com.evrevik.portal.ui.client

/**
 * Lambda class for items().contentType parameter
 */
class ItemContentTypeFunction(
	private val contentType: Function1<Any?, Any?>,
	private val items: List<Any?>
) : Function1<Int, Any?> {
	override fun invoke(index: Int): Any? {
		return contentType.invoke(items[index])
	}
}

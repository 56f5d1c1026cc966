/*
 * Maps a list index to the key computed for items[index]; out-of-range indexes throw.
 */
package com.evrevik.portal.ui.client

/**
 * Lambda class for items().key parameter
 */
class ItemKeyFunction(
	private val key: Function1<Any?, Any?>,
	private val items: List<Any?>
) : Function1<Int, Any?> {
	override fun invoke(index: Int): Any? {
		return key.invoke(items[index])
	}
}

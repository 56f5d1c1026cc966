/*
 * Turns a list position into an item key by applying key to items[position].
 */
package com.evrevik.portal.ui.client

class ItemKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(position: Int): Any? = key(items[position])
}

/*
 * Maps a list index to its item's key through the supplied key function.
 */
package com.evrevik.portal.ui.client

class ItemKeyFunction(private val key: Function1<Any?, Any>, private val items: List<*>) :
    Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

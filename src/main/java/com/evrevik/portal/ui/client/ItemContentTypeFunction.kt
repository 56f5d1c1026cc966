/*
 * Maps a list index to its item's content type through the supplied function.
 */
package com.evrevik.portal.ui.client

class ItemContentTypeFunction(private val contentType: Function1<Any?, Any?>, private val items: List<*>) :
    Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

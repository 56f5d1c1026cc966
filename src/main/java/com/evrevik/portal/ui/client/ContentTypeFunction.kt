/*
 * Turns a list position into a content type by applying contentType to items[position].
 */
package com.evrevik.portal.ui.client

class ContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(position: Int): Any? = contentType(items[position])
}

/*
 * Adapts a per-user content-type function into an index-based lookup over a fixed list.
 */
package com.evrevik.portal.ui.users

import com.evrevik.portal.models.UserModel

/**
 * Class for content type callback.
 */
class ContentTypeOf(
    private val contentType: (UserModel) -> Any?,
    private val items: List<UserModel>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

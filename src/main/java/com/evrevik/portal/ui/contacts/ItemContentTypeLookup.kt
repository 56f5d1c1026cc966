/*
 * Turns a per-contact content-type function into an index-based one, for list APIs that pass only
 * an index.
 */
package com.evrevik.portal.ui.contacts

import com.evrevik.portal.models.ContactsModel

/** Resolves the content type for contact rows. */
internal class ItemContentTypeLookup(
    private val contentType: Function1<ContactsModel, Any?>,
    private val items: List<ContactsModel>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}

/*
 * Turns a per-contact key function into an index-based one, for list APIs that pass only an index.
 */
package com.evrevik.portal.ui.contacts

import com.evrevik.portal.models.ContactsModel

/** Resolves lazy-item keys for contact rows. */
internal class ItemKeyLookup(
    private val key: Function1<ContactsModel, Any?>,
    private val items: List<ContactsModel>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return key(items[index])
    }
}

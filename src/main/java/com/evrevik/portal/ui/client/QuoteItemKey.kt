/*
 * Maps a list index to the key of the quote at that position, as computed by the function.
 */
package com.evrevik.portal.ui.client

import com.evrevik.portal.models.QuotesModel

internal class QuoteItemKey(
    private val key: (QuotesModel) -> Any,
    private val items: List<QuotesModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

/*
 * Maps a list index to the content type of the quote at that position; an out-of-range index
 * throws.
 */
package com.evrevik.portal.ui.client

import com.evrevik.portal.models.QuotesModel

internal class QuoteItemContentType(
    private val contentType: (QuotesModel) -> Any?,
    private val items: List<QuotesModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

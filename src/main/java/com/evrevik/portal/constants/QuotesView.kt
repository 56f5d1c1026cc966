/*
 * Five quote list filters, each value ending in "Quote", so none equals a WorkOrdersView value.
 */
package com.evrevik.portal.constants

object QuotesView {
    const val OPEN = "OpenQuote"
    const val APPROVED = "ApprovedQuote"
    const val CANCELED = "CanceledQuote"
    const val DENIED = "DeniedQuote"
    const val ALL = "AllQuote"
}

package com.evrevik.portal.ui.quotes

import com.evrevik.portal.models.LinesModel

/**
 * Content type for list items; no content type is set
 */
private fun createLineItemContentType(items: List<LinesModel>): (index: Int) -> Any? {
    // Returns null for every valid index; an out-of-range index still throws.
    return { index ->
        items[index]
        null
    }
}

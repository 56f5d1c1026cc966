package com.evrevik.portal.ui.workorders

import com.evrevik.portal.models.LinesModel

class LineItemContentType(
    private val items: List<LinesModel>
) : (Int) -> Any? {
    /**
     * Returning null gives every line the same content type.
     */
    override fun invoke(index: Int): Any? {
        // No content type is set; the lookup only checks the index
        items[index]
        return null
    }
}

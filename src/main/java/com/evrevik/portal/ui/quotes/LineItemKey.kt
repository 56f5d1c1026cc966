package com.evrevik.portal.ui.quotes

import com.evrevik.portal.models.LinesModel

/**
 * Maps an index to the key of the item at that position
 */
private fun createLineItemKey(
    items: List<LinesModel>,
    key: (index: Int, item: LinesModel) -> Any
): (index: Int) -> Any {
    // Reads the captured items on each call; an out-of-range index throws.
    return { index -> key(index, items[index]) }
}

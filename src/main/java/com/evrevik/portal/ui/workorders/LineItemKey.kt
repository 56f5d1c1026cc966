/*
 * Adapts a key function that takes both index and line into an index-only key lookup for a lazy
 * list.
 */
package com.evrevik.portal.ui.workorders

import com.evrevik.portal.models.LinesModel

class LineItemKey(
    private val key: (Int, LinesModel) -> Any,
    private val items: List<LinesModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

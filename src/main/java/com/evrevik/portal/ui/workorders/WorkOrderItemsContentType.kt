package com.evrevik.portal.ui.workorders

/** LazyColumn items(contentType) adapter from index to item content type */
internal class WorkOrderItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * An index outside items throws; rows with equal types can reuse compositions.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}

package com.evrevik.portal.ui.workorders

/** LazyColumn items(key) adapter from index to item key */
internal class WorkOrderItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws; keys must be unique within the list.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}

package com.evrevik.portal.ui.workorders

/** Default LazyColumn items(contentType = { null }) */
internal object WorkOrderItemsNullKey : (Any?) -> Any? {
    /**
     * Any item yields null, so all rows share one content type.
     */
    override operator fun invoke(item: Any?) = null
}

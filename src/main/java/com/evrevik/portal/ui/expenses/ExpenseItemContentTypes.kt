/*
 * Maps a row index to the content type that its item reports.
 */
package com.evrevik.portal.ui.expenses

private class ExpenseItemContentTypes(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a row index to the key that the given function assigns.
 */
package com.evrevik.portal.ui.expenses

private class ExpenseItemKeys(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Key function that returns null for any item it is given.
 */
package com.evrevik.portal.ui.expenses

private object ExpenseItemDefaultKey : (Any) -> Any? {
    override fun invoke(type: Any): Any? = null
}

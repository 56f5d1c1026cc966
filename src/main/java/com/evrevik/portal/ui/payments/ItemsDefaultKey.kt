package com.evrevik.portal.ui.payments

/**
 * Returns null for every item.
 */
object ItemsDefaultKey : Function1<Any?, Any?> {
    /**
     * The argument is never read, so any value, including null, is accepted.
     */
    override fun invoke(p1: Any?): Any? = null
}

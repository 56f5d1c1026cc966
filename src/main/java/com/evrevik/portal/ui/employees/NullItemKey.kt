package com.evrevik.portal.ui.employees

/**
 * Item lookup that always yields null.
 */
@Suppress("unused")
object NullItemKey : Function1<@ParameterName(name = "it") Any?, Nothing?> {
    /**
     * The argument is ignored; every input, null included, yields null.
     */
    override operator fun invoke(it: Any?): Nothing? = null
}

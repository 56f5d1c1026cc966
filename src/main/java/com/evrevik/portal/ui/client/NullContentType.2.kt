package com.evrevik.portal.ui.client

/**
 * Lambda class for null content type function.
 */
object NullContentType : Function1<Any?, Nothing?> {
	/**
	 * Ignores its argument, so every item gets a null content type.
	 */
	override fun invoke(p1: Any?): Nothing? = null
}

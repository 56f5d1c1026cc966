/*
 * A key function that returns null for every item, whatever the argument.
 */
package com.evrevik.portal.ui.parts

internal object PartsItemsDefaultKey : (Any?) -> Void? {
    override operator fun invoke(it: Any?): Void? = null
}

/*
 * Two sort-direction names spelled out in full as string constants.
 */
package com.evrevik.portal.constants

object SortDirections {
    const val ASCENDING = "Ascending"
    const val DESCENDING = "Descending"
}

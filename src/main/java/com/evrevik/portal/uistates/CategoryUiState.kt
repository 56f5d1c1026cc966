/*
 * Immutable category ID and name pair with value equality and copy().
 */
package com.evrevik.portal.uistates

data class CategoryUiState(
    val categoryID: Int = 0,
    val name: String = ""
)

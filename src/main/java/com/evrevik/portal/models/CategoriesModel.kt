/*
 * Pairs a numeric category id with its name as an immutable value.
 */
package com.evrevik.portal.models

data class CategoriesModel(val categoryID: Int, val name: String)

/*
 * Pairs a list of categories with a total count; nothing ties the count to the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.CategoriesModel

data class CategoriesResponse(
    val categories: List<CategoriesModel>,
    val totalCount: Int
)

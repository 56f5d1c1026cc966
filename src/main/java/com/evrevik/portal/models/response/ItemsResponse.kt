/*
 * Carries a list of item models together with an integer total count.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.ItemsModel

data class ItemsResponse(val items: List<ItemsModel>, val totalCount: Int)

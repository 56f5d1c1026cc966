/*
 * Wraps the list of tech entries in a single response value.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.TechListModel

data class TechListResponse(
    val techList: List<TechListModel>
)

/*
 * A list of vendors plus totalCount, shaped like UsersResponse.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.VendorsModel

data class VendorsResponse(
    val vendors: List<VendorsModel>,
    val totalCount: Int
)

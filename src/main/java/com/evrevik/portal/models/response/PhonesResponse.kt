/*
 * Pairs a list of phones with a total count stored separately, not derived from the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.PhonesModel

data class PhonesResponse(
    val phones: List<PhonesModel>,
    val totalCount: Int
)

/*
 * Carries a list of part models together with an integer total count.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.PartsModel

data class PartsResponse(val parts: List<PartsModel>, val totalCount: Int)

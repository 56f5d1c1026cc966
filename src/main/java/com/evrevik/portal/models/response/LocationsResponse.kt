/*
 * Carries a list of location models together with an integer total count.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.LocationsModel

data class LocationsResponse(val locations: List<LocationsModel>, val totalCount: Int)

/*
 * Wraps the list of time zones in a single response value.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.TimeZonesModel

data class TimeZonesResponse(
    val timeZones: List<TimeZonesModel>
)

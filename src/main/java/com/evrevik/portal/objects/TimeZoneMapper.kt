/*
 * Maps Windows time zone names to IANA IDs through a fixed five-entry table. Any name not in it,
 * including one in different case, falls back to UTC.
 */
package com.evrevik.portal.objects

object TimeZoneMapper {

    private val windowsToIana = mapOf(
        "Eastern Standard Time" to "America/New_York",
        "Central Standard Time" to "America/Chicago",
        "Mountain Standard Time" to "America/Denver",
        "Pacific Standard Time" to "America/Los_Angeles",
        "UTC" to "UTC",
    )

    fun toIana(windowsId: String): String {
        return windowsToIana[windowsId] ?: "UTC"
    }
}

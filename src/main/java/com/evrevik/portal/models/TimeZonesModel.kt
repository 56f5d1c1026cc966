/*
 * Pairs a time zone value string with its text string.
 */
package com.evrevik.portal.models

data class TimeZonesModel(
    val value: String,
    val text: String
)

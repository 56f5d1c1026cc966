/*
 * Describes one dropdown choice as a value, a display label and an optional icon.
 */
package com.evrevik.portal.models

data class DropdownOption(
    val value: String,
    val label: String,
    val icon: String? = null
)

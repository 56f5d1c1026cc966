/*
 * Holds a directory's numeric id, name and security string as one immutable value.
 */
package com.evrevik.portal.models

data class DirectoryModel(
    val id: Int,
    val name: String,
    val security: String
)

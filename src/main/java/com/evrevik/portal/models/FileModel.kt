/*
 * Describes one file by its ID, name, URL, Long size and security string.
 */
package com.evrevik.portal.models

data class FileModel(
    val id: Int,
    val name: String,
    val url: String,
    val size: Long,
    val security: String
)

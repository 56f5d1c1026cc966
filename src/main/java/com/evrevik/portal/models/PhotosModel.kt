/*
 * Immutable photo record; title and description default to null, so callers may omit them.
 */
package com.evrevik.portal.models

data class PhotosModel(
    val photoID: Int,
    val parentID: Int,
    val source: String,
    val photoUrl: String,
    val title: String? = null,
    val description: String? = null,
    val internal: Boolean,
    val isNew: Boolean,
    val orderNumber: Int
)

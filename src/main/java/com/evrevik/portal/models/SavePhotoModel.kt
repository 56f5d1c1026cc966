/*
 * Pairs a photo ID with its new title and description.
 */
package com.evrevik.portal.models

data class SavePhotoModel(val photoID: Int, val title: String, val description: String)

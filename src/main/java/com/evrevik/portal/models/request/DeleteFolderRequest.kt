package com.evrevik.portal.models.request

/**
 * subdirectory is "" for a folder in the top folder.
 */
data class DeleteFolderRequest(
    val woID: String,
    val folderName: String,
    val subdirectory: String = ""
)

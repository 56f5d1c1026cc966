/*
 * Holds string parentID, folder name and security; subdirectory defaults to an empty string when
 * omitted.
 */
package com.evrevik.portal.models.request

data class CreateFolderRequest(
    val parentID: String,
    val folderName: String,
    val security: String,
    val subdirectory: String = ""
)

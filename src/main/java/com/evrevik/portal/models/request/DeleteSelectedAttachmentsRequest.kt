/*
 * Only parentID is required; file ids, folder names and subdirectory default to empty when
 * omitted.
 */
package com.evrevik.portal.models.request

data class DeleteSelectedAttachmentsRequest(
    val parentID: String,
    val selectedFileIDs: List<Int> = emptyList(),
    val selectedFolders: List<String> = emptyList(),
    val subdirectory: String = ""
)

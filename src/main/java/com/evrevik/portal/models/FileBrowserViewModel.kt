/*
 * Bundles one directory view: a parent ID, a subdirectory, its child directories and files, and
 * the current path.
 */
package com.evrevik.portal.models

data class FileBrowserViewModel(
    val parentID: String,
    val subdirectory: String,
    val directories: List<DirectoryModel>,
    val files: List<FileModel>,
    val currentPath: String
)

/*
 * Returns the move targets minus the current folder; an unrecognised folder name leaves all three.
 */
package com.evrevik.portal.ui.shared

fun getMoveFolderOptions(currentFolder: String): List<String> {
    return listOf("Inbox", "Saved", "Trash")
        .filter { it != currentFolder }
}

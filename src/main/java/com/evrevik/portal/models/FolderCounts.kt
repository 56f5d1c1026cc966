/*
 * Holds four Int counts, one each for the inbox, sent, saved and trash folders.
 */
package com.evrevik.portal.models

data class FolderCounts(
    val inbox: Int, val sent: Int, val saved: Int, val trash: Int
)

/*
 * Carries a list of message models, an integer total count and folder counts, all of them
 * required.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.FolderCounts
import com.evrevik.portal.models.MessagesModel

data class MessagesResponse(
    val messages: List<MessagesModel>,
    val totalCount: Int,
    val folderCounts: FolderCounts
)

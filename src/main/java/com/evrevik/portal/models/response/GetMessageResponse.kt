/*
 * Bundles a single message model with its folder counts; both fields are required and non-null.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.FolderCounts
import com.evrevik.portal.models.MessagesModel

data class GetMessageResponse(
    val message: MessagesModel,
    val folderCounts: FolderCounts
)

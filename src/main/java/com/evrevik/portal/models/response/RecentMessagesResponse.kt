/*
 * Wraps the list of recent messages in a single response value.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.MessagesModel

data class RecentMessagesResponse(
    val recentMessages: List<MessagesModel>
)

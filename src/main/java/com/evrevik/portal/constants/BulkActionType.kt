/*
 * Two bulk-action strings, each a single CamelCase word without spaces.
 */
package com.evrevik.portal.constants

object BulkActionType {
    const val MARK_READ = "MarkRead"
    const val MARK_UNREAD = "MarkUnread"
}

/*
 * Four message-folder names, each a capitalised single word.
 */
package com.evrevik.portal.constants

object MessageFolder {
    const val INBOX = "Inbox"
    const val SENT = "Sent"
    const val SAVED = "Saved"
    const val TRASH = "Trash"
}

/*
 * Three message types as string constants: new, forward and reply.
 */
package com.evrevik.portal.constants

object MessageType {
    const val NEW = "New"
    const val FORWARD = "Forward"
    const val REPLY = "Reply"
}

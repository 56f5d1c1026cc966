/*
 * Names the two modes, lock and unlock, to choose between.
 */
package com.evrevik.portal.ui.components

enum class LockUnlockMode { LOCK, UNLOCK }

/*
 * Adapts a per-user key function into an index-based lookup over a fixed list of users.
 */
package com.evrevik.portal.ui.users

import com.evrevik.portal.models.UserModel

/**
 * Class for item key callback.
 */
class ItemKeyOf(
    private val key: (UserModel) -> Any?,
    private val items: List<UserModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

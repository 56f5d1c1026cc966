package com.evrevik.portal.utils

/**
 * Moves the element at from to the index to, shifting the ones between.
 */
fun <T> move(list: MutableList<T>, from: Int, to: Int) {
    if (from == to) return
    list.add(to, list.removeAt(from))
}

@JvmName("moveIn")
fun <T> MutableList<T>.move(from: Int, to: Int) = move(this, from, to)

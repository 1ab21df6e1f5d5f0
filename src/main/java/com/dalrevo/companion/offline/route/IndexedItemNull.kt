/*
 * Returns a lambda that reads items[i], throwing for an out-of-range index, then yields null.
 */
package com.dalrevo.companion.offline.route

fun indexedItemNull(items: List<*>): (Int) -> Any? = { i -> items[i]; null }

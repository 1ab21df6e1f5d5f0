/*
 * Builds a lambda that maps an index to key(index, items[index]).
 */
package com.dalrevo.companion.offline.route

fun indexedItemKey(key: (Int, Any?) -> Any, items: List<*>): (Int) -> Any = { i -> key(i, items[i]) }

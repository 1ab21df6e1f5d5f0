/*
 * Typed conversion of a value to its display string, registered per class through defineFormatter.
 */
package com.dalrevo.diagnostics.formatting

fun interface TypeFormatter<T> {
    fun toString2(obj: T): String
}

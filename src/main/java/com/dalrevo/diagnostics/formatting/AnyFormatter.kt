/*
 * Single-method conversion of any non-null object into another value, which may be null.
 */
package com.dalrevo.diagnostics.formatting

fun interface AnyFormatter {
    fun transform(obj: Any): Any?
}

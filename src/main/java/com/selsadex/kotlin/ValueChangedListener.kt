/*
 * Single-method functional interface, so callers can pass a lambda that receives the new value.
 */
package com.selsadex.kotlin

fun interface ValueChangedListener<T> {
 fun onValueChanged( newValue : T)
}

/*
 * Property delegate that holds its computed value only weakly, rerunning the resolver whenever the
 * value was collected or never computed.
 */
package com.selsadex.kotlin

import java.lang.ref.WeakReference

import kotlin.reflect.KProperty

class LazyWeakRefDelegate<out T>(private val valueResolver: () -> T) {
    private var valueRef: WeakReference<T>? = null

    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        val value = valueRef?.get()
        // A null result is never kept, so a resolver returning null runs again on every read.
        if(value == null) {
            val resolved = valueResolver()
            valueRef = WeakReference(resolved)
            // Returning the local, not valueRef.get(), keeps the value from being lost to a
            // collection right after creation.
            return resolved
        }
        return value
    }
}

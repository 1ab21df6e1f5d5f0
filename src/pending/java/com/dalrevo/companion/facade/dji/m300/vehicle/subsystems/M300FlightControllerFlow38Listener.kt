/*
 * Adapts raw key changes into typed calls: each new value reaches the wrapped listener as a Float,
 * or as null when it is absent or not a Float.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

class M300FlightControllerFlow38Listener(
    private val listener: ValueChangedListener<Float>,
    private val key: DJIKey,
) : KeyListener {
    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // Only the new value is used; null skips the check, and a Double or other type is logged
        // before turning into null.
        val casted = newValue?.let {
            if (it !is Float) {
                LoggerFactory
                    .getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. Expected ${Float::class.javaObjectType} byt got ${it::class.java}.")
                null
            } else {
                it
            }
        }
        // The listener is called once per change, even when the value came out as null.
        listener.onValueChanged(casted)
    }
}

/*
 * Adapts DJI key change callbacks to an Int ValueChangedListener: each new value is narrowed to an
 * Int and forwarded, and the old value is ignored.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener

import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A listener casting a value and forwarding it to the supplied listener.
 */
internal class ValueChangeForwarder(
    private val listener: ValueChangedListener<Int>,
    private val key: DJIKey
) : KeyListener {
    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // Null and mistyped values both reach the listener as null; only the mistyped case is
        // logged.
        val value = when (newValue) {
            null -> null
            is Int -> newValue
            else -> {
                val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$key' value cast failed. Expected ${Int::class.javaObjectType} byt got ${newValue::class.java}.")
                null
            }
        }
        listener.onValueChanged(value)
    }
}

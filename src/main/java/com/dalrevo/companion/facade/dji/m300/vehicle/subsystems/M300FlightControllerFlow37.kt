/*
 * Reads the value stored under one key from the given KeyManager on each call and returns it as a
 * Float, or null when it is absent or of another type.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerFlow37(
    private val key: DJIKey,
    private val manager: KeyManager,
) : () -> Float? {
    override fun invoke(): Float? {
        val value = manager.getValue(key)
        if (value != null) {
            // A Double or other type is not widened or narrowed; it is logged and gives null.
            if (value !is Float) {
                LoggerFactory
                    .getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. Expected ${Float::class.javaObjectType} byt got ${value::class.java}.")
            } else {
                return value
            }
        }
        return null
    }
}

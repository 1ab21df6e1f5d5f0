/*
 * Reads the value stored under one key from the given KeyManager on each call and returns it as a
 * Double, or null when it is absent or of another type.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerFlow31(
    private val key: DJIKey,
    private val manager: KeyManager,
) : () -> Double? {
    override fun invoke(): Double? {
        val value = manager.getValue(key)
        if (value != null) {
            // A value of another type is logged and then treated like a missing one.
            if (value !is Double) {
                LoggerFactory
                    .getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. Expected ${Double::class.javaObjectType} byt got ${value::class.java}.")
            } else {
                return value
            }
        }
        return null
    }
}

/*
 * Reads the value stored under one key from the given KeyManager on each call and returns it as a
 * Boolean, or null when it is absent or of another type.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerFlow39(
    private val key: DJIKey,
    private val manager: KeyManager,
) : () -> Boolean? {
    override fun invoke(): Boolean? {
        val value = manager.getValue(key)
        if (value != null) {
            // A value of another type is logged and then treated like a missing one.
            if (value !is Boolean) {
                LoggerFactory
                    .getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${value::class.java}.")
            } else {
                return value
            }
        }
        return null
    }
}

/*
 * Reads the current flight mode for one key synchronously from the KeyManager, returning null when
 * no value is held.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import dji.common.flightcontroller.FlightMode
import dji.keysdk.DJIKey
import dji.keysdk.KeyManager

import org.slf4j.LoggerFactory

internal class FlightModeReader(
    private val key: DJIKey,
    private val manager: KeyManager
) : Function0<FlightMode?> {

    override fun invoke(): FlightMode? {
        val value = manager.getValue(key)
        if (value is FlightMode) {
            return value
        } else if (value != null) {
            // A value that is not a FlightMode is logged, and the read still yields null.
            LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${FlightMode::class.java} byt got ${value.javaClass}.")
        }
        return null
    }


}

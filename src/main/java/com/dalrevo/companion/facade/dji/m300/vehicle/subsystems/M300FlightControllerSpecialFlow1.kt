/*
 * Reads the current value of the stored key from the key manager on demand, and returns it only
 * when it is a FlightMode.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.FlightMode
import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow1(
    private val key: DJIKey,
    private val manager: KeyManager
) : () -> FlightMode? {

    override fun invoke(): FlightMode? {
        return manager.getValue(key)?.let {
            (it as? FlightMode) ?: run {
                LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${FlightMode::class.java} byt got ${it.javaClass}.")
                null
            }
        }
    }
}

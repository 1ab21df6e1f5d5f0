/*
 * Reads the stored key from the key manager on demand and returns the value only when it is a
 * Boolean, otherwise null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow19(
    private val key: DJIKey,
    private val manager: KeyManager
) : () -> Boolean? {

    override fun invoke(): Boolean? {
        return manager.getValue(key)?.let {
            (it as? Boolean) ?: run {
                LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${it.javaClass}.")
                null
            }
        }
    }
}

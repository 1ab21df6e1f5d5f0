/*
 * Asks the key manager for the stored key's current value and returns it only when it is an Int.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow11(
    private val key: DJIKey,
    private val manager: KeyManager
) : () -> Int? {

    override fun invoke(): Int? {
        return manager.getValue(key)?.let {
            (it as? Int) ?: run {
                LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Int::class.javaObjectType} byt got ${it.javaClass}.")
                null
            }
        }
    }
}

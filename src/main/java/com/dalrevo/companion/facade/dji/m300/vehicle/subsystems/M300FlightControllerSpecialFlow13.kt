/*
 * Reads the stored key through the key manager each time it is invoked, and returns a Float or
 * null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow13(
    private val key: DJIKey,
    private val manager: KeyManager
) : () -> Float? {

    override fun invoke(): Float? {
        return manager.getValue(key)?.let {
            (it as? Float) ?: run {
                LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Float::class.javaObjectType} byt got ${it.javaClass}.")
                null
            }
        }
    }
}

/*
 * On each invoke, fetches the key's current value from the KeyManager and returns it if it is a
 * Boolean, or null in every other case.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import kotlin.jvm.functions.Function0
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow59(
    private val key: DJIKey,
    private val km: KeyManager
) : Function0<Any?> {

    override fun invoke(): Any? {
        return km.getValue(key)?.let {
            // The type error is logged only for a non-null value of the wrong type. A missing
            // value returns null silently.
            if (it !is Boolean) {
                val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${it::class.java}.")
                null
            } else {
                it
            }
        }
    }
}

/*
 * On each invoke, reads the key's current value from the KeyManager and returns it only if it is a
 * ConnectionFailSafeBehavior; any other value yields null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.ConnectionFailSafeBehavior
import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import kotlin.jvm.functions.Function0
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow65(
    private val key: DJIKey,
    private val km: KeyManager
) : Function0<Any?> {

    override fun invoke(): Any? {
        return km.getValue(key)?.let {
            if (it !is ConnectionFailSafeBehavior) {
                val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                // ::class.java is enough here because this type has no primitive form, unlike the
                // Int and Boolean readers, which need javaObjectType.
                logger.error("'$key' value cast failed. Expected ${ConnectionFailSafeBehavior::class.java} byt got ${it::class.java}.")
                null
            } else {
                it
            }
        }
    }
}

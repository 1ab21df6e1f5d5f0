/*
 * On each invoke, looks up the key's value in the KeyManager and hands back an Int, or null when
 * the value is absent or has another type.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import kotlin.jvm.functions.Function0
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow63(
    private val key: DJIKey,
    private val km: KeyManager
) : Function0<Any?> {

    override fun invoke(): Any? {
        return km.getValue(key)?.let {
            // For example, a Long value fails this check, because Kotlin does not widen or narrow
            // here. It is logged and becomes null.
            if (it !is Int) {
                val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$key' value cast failed. Expected ${Int::class.javaObjectType} byt got ${it::class.java}.")
                null
            } else {
                it
            }
        }
    }
}

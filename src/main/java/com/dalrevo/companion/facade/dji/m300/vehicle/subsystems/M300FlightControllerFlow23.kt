/*
 * Reads one DJI key through the KeyManager each time it is invoked. It returns the value as a
 * Boolean, or null when the key has no value or holds another type.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

internal class M300FlightControllerFlow23(
    private val flowKey: DJIKey,
    private val km: KeyManager
): () -> Boolean? {
    override fun invoke(): Boolean? {
        val value = km.getValue(flowKey)
        return when {
            value == null -> null
            value is Boolean -> value
            else -> {
                val logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$flowKey' value cast failed. " +
                        "Expected ${Boolean::class.javaObjectType} byt got ${value.javaClass}.")
                null
            }
        }
    }
}

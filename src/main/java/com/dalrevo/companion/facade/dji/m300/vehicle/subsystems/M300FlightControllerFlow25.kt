/*
 * Reads one DJI key through the KeyManager on every invoke. It returns the value only when it is a
 * boxed Double, so null or any other type yields null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

internal class M300FlightControllerFlow25(
    private val flowKey: DJIKey,
    private val km: KeyManager
): () -> Double? {
    override fun invoke(): Double? {
        val value = km.getValue(flowKey)
        return when {
            value == null -> null
            // Only an exact Double passes this check. For example, a Float 12.5 or an Integer 12
            // fails it and is logged, not converted.
            value is Double -> value
            else -> {
                val logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$flowKey' value cast failed. " +
                        "Expected ${Double::class.javaObjectType} byt got ${value.javaClass}.")
                null
            }
        }
    }
}

/*
 * Reads one DJI key through the KeyManager on each invoke and returns it as a Boolean. It returns
 * null when no value is present or the value's type does not match.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

internal class M300FlightControllerFlow3(
    private val flowKey: DJIKey,
    private val km: KeyManager
): () -> Boolean? {
    override fun invoke(): Boolean? {
        val value = km.getValue(flowKey)
        return when {
            // A null from getValue is passed through quietly, while a value of the wrong type also
            // becomes null but leaves an error log line.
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

/*
 * Reads one DJI key through the KeyManager on each invoke. It returns the value only when it is a
 * LocationCoordinate3D, and returns null otherwise.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import org.slf4j.LoggerFactory

internal class M300FlightControllerFlow21(
    private val flowKey: DJIKey,
    private val km: KeyManager
): () -> LocationCoordinate3D? {
    override fun invoke(): LocationCoordinate3D? {
        val value = km.getValue(flowKey)
        return when {
            value == null -> null
            value is LocationCoordinate3D -> value
            else -> {
                val logger = LoggerFactory.getLogger("DjiKeyManager")
                // A value of the wrong type is logged rather than thrown, so the caller gets the
                // same null it would get for an absent value.
                logger.error("'$flowKey' value cast failed. " +
                        "Expected ${LocationCoordinate3D::class.java} byt got ${value.javaClass}.")
                null
            }
        }
    }
}

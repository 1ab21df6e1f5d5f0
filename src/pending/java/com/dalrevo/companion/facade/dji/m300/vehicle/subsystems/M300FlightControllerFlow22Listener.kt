/*
 * Receives change notices for one DJI key and narrows each new value to LocationCoordinate3D. It
 * passes the result, or null for a missing or mistyped value, to the wrapped ValueChangedListener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

internal class M300FlightControllerFlow22Listener(
    private val callbackFlow: ValueChangedListener<LocationCoordinate3D>,
    private val flowKey: DJIKey
): KeyListener {
    /**
     * Only newValue is inspected, so each notice is handled on its own, without regard to the
     * previous value.
     */
    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        val value = when {
            newValue == null -> null
            newValue is LocationCoordinate3D -> newValue
            else -> {
                val logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$flowKey' value cast failed. " +
                        "Expected ${LocationCoordinate3D::class.java} byt got ${newValue.javaClass}.")
                null
            }
        }
        // The listener is called even after a type mismatch. It then receives null, the same as
        // for a cleared value.
        callbackFlow.onValueChanged(value)
    }
}

/*
 * Turns DJI key change callbacks into typed flight-mode updates for the wrapped listener; the old
 * value is ignored.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.selsadex.kotlin.ValueChangedListener

import dji.common.flightcontroller.FlightMode
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

import org.slf4j.LoggerFactory

internal class FlightModeKeyListener(
    private val listener: ValueChangedListener<FlightMode?>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        val value = if (newValue != null) {
            if (newValue is FlightMode) {
                newValue
            } else {
                // A value of another type is logged against its key and then forwarded as null,
                // just like a missing value.
                LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${FlightMode::class.java} byt got ${newValue.javaClass}.")
                null
            }
        } else {
            null
        }
        listener.onValueChanged(value)
    }

}

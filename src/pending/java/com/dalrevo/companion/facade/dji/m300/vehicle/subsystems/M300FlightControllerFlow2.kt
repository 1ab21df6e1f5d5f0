/*
 * Each invoke wraps the given ValueChangedListener and this key in a new
 * M300FlightControllerFlow2Listener, which checks FlightMode changes and passes them on.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.common.flightcontroller.FlightMode
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow2(
    private val flowKey: DJIKey
) : (ValueChangedListener<FlightMode>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<FlightMode>): KeyListener {
        return M300FlightControllerFlow2Listener(callbackFlow, flowKey)
    }
}

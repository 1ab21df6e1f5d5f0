/*
 * Each invoke returns a new M300FlightControllerFlow28Listener bound to this key and to the given
 * Double ValueChangedListener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow28(
    private val flowKey: DJIKey
) : (ValueChangedListener<Double>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<Double>): KeyListener {
        return M300FlightControllerFlow28Listener(callbackFlow, flowKey)
    }
}

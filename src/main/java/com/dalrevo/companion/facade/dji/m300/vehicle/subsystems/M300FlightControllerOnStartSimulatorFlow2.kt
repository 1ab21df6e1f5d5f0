/*
 * Turns a Boolean value listener into a DJI key listener bound to the stored key, and builds a new
 * listener instance on each invocation.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerOnStartSimulatorFlow2(
    private val key: DJIKey
) : (ValueChangedListener<Boolean?>) -> KeyListener {

    override fun invoke(callbackFlow: ValueChangedListener<Boolean?>): KeyListener {
        return M300FlightControllerOnStartSimulatorFlow2Listener(callbackFlow, key)
    }
}

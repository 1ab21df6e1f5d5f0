/*
 * Builds a key listener on each invocation that feeds changes of the stored key into the supplied
 * Double value listener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerSpecialFlow10(
    private val key: DJIKey
) : (ValueChangedListener<Double?>) -> KeyListener {

    override fun invoke(callbackFlow: ValueChangedListener<Double?>): KeyListener {
        return M300FlightControllerSpecialFlow10Listener(callbackFlow, key)
    }
}

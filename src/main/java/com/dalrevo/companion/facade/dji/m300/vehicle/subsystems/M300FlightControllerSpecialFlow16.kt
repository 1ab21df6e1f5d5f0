/*
 * Builds a new DJI key listener per call that routes updates of the stored key into the supplied
 * Float listener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerSpecialFlow16(
    private val key: DJIKey
) : (ValueChangedListener<Float?>) -> KeyListener {

    override fun invoke(callbackFlow: ValueChangedListener<Float?>): KeyListener {
        return M300FlightControllerSpecialFlow16Listener(callbackFlow, key)
    }
}

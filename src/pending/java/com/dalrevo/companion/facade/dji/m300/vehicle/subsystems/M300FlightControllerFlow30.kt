/*
 * Each invoke builds a new M300FlightControllerFlow30Listener that links this key with the given
 * Double ValueChangedListener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow30(
    private val flowKey: DJIKey
) : (ValueChangedListener<Double>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<Double>): KeyListener {
        return M300FlightControllerFlow30Listener(callbackFlow, flowKey)
    }
}

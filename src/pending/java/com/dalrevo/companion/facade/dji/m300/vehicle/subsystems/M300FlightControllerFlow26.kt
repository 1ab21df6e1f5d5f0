/*
 * Each invoke wraps the supplied Double ValueChangedListener and this key in a new
 * M300FlightControllerFlow26Listener, handed back as a KeyListener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow26(
    private val flowKey: DJIKey
) : (ValueChangedListener<Double>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<Double>): KeyListener {
        return M300FlightControllerFlow26Listener(callbackFlow, flowKey)
    }
}

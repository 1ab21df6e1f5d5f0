/*
 * Builds a fresh Flow52 listener per call, linking the supplied Int callback to the key passed at
 * construction.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerFlow52Factory(private val key: DJIKey):
    (ValueChangedListener<Int>) -> KeyListener {
    override fun invoke(callbackFlow: ValueChangedListener<Int>): KeyListener {
        return M300FlightControllerFlow52Listener(callbackFlow, key)
    }
}

/*
 * Returns a new Flow50 listener for each Boolean callback passed in, bound to the key given to
 * this factory's constructor.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerFlow50Factory(private val key: DJIKey):
    (ValueChangedListener<Boolean>) -> KeyListener {
    override fun invoke(callbackFlow: ValueChangedListener<Boolean>): KeyListener {
        return M300FlightControllerFlow50Listener(callbackFlow, key)
    }
}

/*
 * Creates a new KeyListener on each call that passes Boolean changes of the fixed key to the given
 * listener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerFlow4(
    private val key: DJIKey,
) : (ValueChangedListener<Boolean>) -> KeyListener {
    override fun invoke(callbackFlow: ValueChangedListener<Boolean>) =
        M300FlightControllerFlow4Listener(callbackFlow, key)
}

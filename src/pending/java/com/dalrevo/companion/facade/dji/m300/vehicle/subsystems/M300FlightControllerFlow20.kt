/*
 * Each invoke builds a fresh M300FlightControllerFlow20Listener bound to this key, so every
 * Boolean ValueChangedListener gets its own KeyListener instance.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow20(
    private val flowKey: DJIKey
) : (ValueChangedListener<Boolean>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<Boolean>): KeyListener {
        return M300FlightControllerFlow20Listener(callbackFlow, flowKey)
    }
}

/*
 * Each invoke creates a new M300FlightControllerFlow24Listener that ties the given Boolean
 * ValueChangedListener to this key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow24(
    private val flowKey: DJIKey
) : (ValueChangedListener<Boolean>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<Boolean>): KeyListener {
        return M300FlightControllerFlow24Listener(callbackFlow, flowKey)
    }
}

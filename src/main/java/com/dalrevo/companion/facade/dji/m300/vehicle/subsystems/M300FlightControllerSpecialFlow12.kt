/*
 * Wraps an Int value listener in a new DJI key listener that carries the stored key, which is used
 * for error logging.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

class M300FlightControllerSpecialFlow12(
    private val key: DJIKey
) : (ValueChangedListener<Int?>) -> KeyListener {

    override fun invoke(callbackFlow: ValueChangedListener<Int?>): KeyListener {
        return M300FlightControllerSpecialFlow12Listener(callbackFlow, key)
    }
}

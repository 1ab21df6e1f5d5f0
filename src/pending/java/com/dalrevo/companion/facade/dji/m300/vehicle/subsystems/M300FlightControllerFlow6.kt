/*
 * Turns a Float change callback into a KeyListener for this key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import kotlin.jvm.functions.Function1

class M300FlightControllerFlow6(
    private val key: DJIKey
) : Function1<ValueChangedListener<Float>, KeyListener> {

    /**
     * Each call builds a new M300FlightControllerFlow6Listener, which forwards only Float values
     * and turns anything else into null.
     */
    override fun invoke(callbackFlow: ValueChangedListener<Float>): KeyListener {
        return M300FlightControllerFlow6Listener(callbackFlow, key)
    }
}

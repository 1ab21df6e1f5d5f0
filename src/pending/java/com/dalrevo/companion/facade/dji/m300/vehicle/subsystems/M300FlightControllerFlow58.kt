/*
 * Turns a Boolean change callback into a KeyListener for this key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import kotlin.jvm.functions.Function1

class M300FlightControllerFlow58(
    private val key: DJIKey
) : Function1<ValueChangedListener<Boolean>, KeyListener> {

    /**
     * Each call creates a new listener, which passes Boolean values on and turns anything else
     * into null.
     */
    override fun invoke(callbackFlow: ValueChangedListener<Boolean>): KeyListener {
        return M300FlightControllerFlow58Listener(callbackFlow, key)
    }
}

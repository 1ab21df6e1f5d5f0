/*
 * Turns an Int change callback into a KeyListener for this key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import kotlin.jvm.functions.Function1

class M300FlightControllerFlow62(
    private val key: DJIKey
) : Function1<ValueChangedListener<Int>, KeyListener> {

    /**
     * Each call creates a new M300FlightControllerFlow62Listener, which forwards Int values and
     * turns other values into null.
     */
    override fun invoke(callbackFlow: ValueChangedListener<Int>): KeyListener {
        return M300FlightControllerFlow62Listener(callbackFlow, key)
    }
}

/*
 * Wraps an Int change callback in a KeyListener bound to this key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import kotlin.jvm.functions.Function1

class M300FlightControllerFlow64(
    private val key: DJIKey
) : Function1<ValueChangedListener<Int>, KeyListener> {

    /**
     * Each call returns a new M300FlightControllerFlow64Listener built around the given callback.
     */
    override fun invoke(callbackFlow: ValueChangedListener<Int>): KeyListener {
        return M300FlightControllerFlow64Listener(callbackFlow, key)
    }
}

/*
 * Turns an Int change callback into a KeyListener bound to this key, building a new
 * M300FlightControllerFlow56Listener on each invoke.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import kotlin.jvm.functions.Function1

class M300FlightControllerFlow56(
    private val key: DJIKey
) : Function1<ValueChangedListener<Int>, KeyListener> {

    override fun invoke(callbackFlow: ValueChangedListener<Int>): KeyListener {
        return M300FlightControllerFlow56Listener(callbackFlow, key)
    }
}

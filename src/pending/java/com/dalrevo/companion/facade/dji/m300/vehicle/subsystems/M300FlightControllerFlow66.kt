/*
 * Turns a ConnectionFailSafeBehavior change callback into a KeyListener for this key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.common.flightcontroller.ConnectionFailSafeBehavior
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import kotlin.jvm.functions.Function1

class M300FlightControllerFlow66(
    private val key: DJIKey
) : Function1<ValueChangedListener<ConnectionFailSafeBehavior>, KeyListener> {

    /**
     * Each call creates a new M300FlightControllerFlow66Listener, which forwards values of this
     * type and turns anything else into null.
     */
    override fun invoke(callbackFlow: ValueChangedListener<ConnectionFailSafeBehavior>): KeyListener {
        return M300FlightControllerFlow66Listener(callbackFlow, key)
    }
}

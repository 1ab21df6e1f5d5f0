/*
 * Builds a FlightModeKeyListener bound to the one key given at construction, so any listener
 * passed in gets flight-mode updates for that key.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.selsadex.kotlin.ValueChangedListener

import dji.common.flightcontroller.FlightMode
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class FlightModeListenerFactory(
    private val key: DJIKey
) : Function1<ValueChangedListener<FlightMode?>, KeyListener> {

    override fun invoke(callbackFlow: ValueChangedListener<FlightMode?>): KeyListener {
        return FlightModeKeyListener(callbackFlow, key)
    }

}

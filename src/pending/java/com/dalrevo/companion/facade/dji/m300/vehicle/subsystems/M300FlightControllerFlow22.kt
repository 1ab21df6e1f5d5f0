/*
 * Each invoke pairs the given LocationCoordinate3D listener with this key inside a new
 * M300FlightControllerFlow22Listener, returned to the caller as a KeyListener.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener

internal class M300FlightControllerFlow22(
    private val flowKey: DJIKey
) : (ValueChangedListener<LocationCoordinate3D>) -> KeyListener{
    override fun invoke(callbackFlow: ValueChangedListener<LocationCoordinate3D>): KeyListener {
        return M300FlightControllerFlow22Listener(callbackFlow, flowKey)
    }
}

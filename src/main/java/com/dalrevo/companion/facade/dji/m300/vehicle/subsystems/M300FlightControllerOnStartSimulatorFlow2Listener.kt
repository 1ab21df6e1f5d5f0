/*
 * Adapts DJI key change callbacks to a typed listener by passing on each new value as Boolean or
 * null; the old value is ignored.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

class M300FlightControllerOnStartSimulatorFlow2Listener(
    private val listener: ValueChangedListener<Boolean?>,
    private val key: DJIKey
) : KeyListener {
    override fun onValueChange(
        oldValue: Any?,
        newValue: Any?
    ) {
        listener.onValueChanged(
            newValue?.let {
                // A non-Boolean value, such as an Integer 1, is logged as an error and passed on
                // as null, so every change still reaches the listener.
                if (it !is Boolean) {
                    LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${it.javaClass}.")
                    null
                } else it
            }
        )
    }
}

/*
 * Passes each DJI key change on to a Double listener, dropping the old value and narrowing the new
 * one to Double or null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow10Listener(
    private val listener: ValueChangedListener<Double?>,
    private val key: DJIKey
) : KeyListener {
    override fun onValueChange(
        oldValue: Any?,
        newValue: Any?
    ) {
        listener.onValueChanged(
            newValue?.let {
                // Only a boxed Double passes; a Float such as 2.5f is not converted but is logged
                // and sent on as null.
                if (it !is Double) {
                    LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Double::class.javaObjectType} byt got ${it.javaClass}.")
                    null
                } else it
            }
        )
    }
}

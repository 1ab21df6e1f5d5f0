/*
 * Converts raw DJI key change callbacks into Float or null updates for one listener; the old value
 * is discarded.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow16Listener(
    private val listener: ValueChangedListener<Float?>,
    private val key: DJIKey
) : KeyListener {
    override fun onValueChange(
        oldValue: Any?,
        newValue: Any?
    ) {
        listener.onValueChanged(
            newValue?.let {
                // An Integer such as 4 is not widened to Float; the error is logged with the key
                // and null is delivered instead.
                if (it !is Float) {
                    LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Float::class.javaObjectType} byt got ${it.javaClass}.")
                    null
                } else it
            }
        )
    }
}

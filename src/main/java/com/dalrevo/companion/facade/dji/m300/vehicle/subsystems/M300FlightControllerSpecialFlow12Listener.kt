/*
 * Relays each new value of a DJI key to an Int listener as Int or null, and never looks at the old
 * value.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

class M300FlightControllerSpecialFlow12Listener(
    private val listener: ValueChangedListener<Int?>,
    private val key: DJIKey
) : KeyListener {
    override fun onValueChange(
        oldValue: Any?,
        newValue: Any?
    ) {
        listener.onValueChanged(
            newValue?.let {
                // A Short or Long, for example 7L, does not count as Int here; it is logged and
                // the listener gets null.
                if (it !is Int) {
                    LoggerFactory.getLogger("DjiKeyManager").error("'$key' value cast failed. Expected ${Int::class.javaObjectType} byt got ${it.javaClass}.")
                    null
                } else it
            }
        )
    }
}

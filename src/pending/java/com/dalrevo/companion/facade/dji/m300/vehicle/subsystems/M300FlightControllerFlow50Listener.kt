/*
 * Converts each change reported for the DJI key into a Boolean update for the wrapped
 * ValueChangedListener. oldValue is ignored and only newValue is forwarded.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

class M300FlightControllerFlow50Listener(private val callbackFlow: ValueChangedListener<Boolean>,
                                         private val key: DJIKey): KeyListener {
    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        val any = newValue?.let {
            // A value of another type, such as a String, is logged with the key and the actual
            // class and becomes null rather than raising an exception.
            it as? Boolean ?: run {
                LoggerFactory.getLogger("DjiKeyManager")
                    .error("'$key' value cast failed. " +
                        "Expected ${Boolean::class.javaObjectType} byt got ${it::class.java}.")
                null
            }
        }
        // The callback runs on every change, so null reaches the receiver both for an absent value
        // and for a failed cast.
        callbackFlow.onValueChanged(any)
    }
}

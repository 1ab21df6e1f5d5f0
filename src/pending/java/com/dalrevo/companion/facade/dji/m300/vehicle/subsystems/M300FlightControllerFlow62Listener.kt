/*
 * Relays each change of the key to the wrapped Int callback. An Int is passed through, and any
 * other non-null value is logged as an error and passed on as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow62Listener(
    private val listener: ValueChangedListener<Int>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // The callback fires on every change event, even when the value is dropped, so a listener
        // receiving null cannot tell an absent value from a mistyped one.
        listener.onValueChanged(newValue?.let {
            when (it) {
                is Int -> {
                    it
                }
                else -> {
                    val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                    logger.error("'$key' value cast failed. Expected ${Int::class.javaObjectType} byt got ${it::class.java}.")
                    null
                }
            }
        })
    }
}

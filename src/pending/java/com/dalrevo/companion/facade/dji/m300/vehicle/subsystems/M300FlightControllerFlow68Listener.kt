/*
 * Passes each new value of the key to the wrapped Int callback. An Int goes through, and null or a
 * value of any other type arrives as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow68Listener(
    private val listener: ValueChangedListener<Int>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // Only newValue is examined. A mistyped value is logged under the DjiKeyManager logger
        // name before the callback still receives null.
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

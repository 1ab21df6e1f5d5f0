/*
 * Forwards each new value of the key to the wrapped Int callback. A value of another type, such as
 * a Float, is logged and replaced by null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow64Listener(
    private val listener: ValueChangedListener<Int>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // oldValue is not used. When newValue is null, the let block is skipped and the callback
        // receives null with no log entry.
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

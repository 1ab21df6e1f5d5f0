/*
 * Passes each change of the key to the wrapped Boolean callback. The new value is forwarded when
 * it is a Boolean, and any other value is logged and sent on as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow60Listener(
    private val listener: ValueChangedListener<Boolean>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // Only newValue is used. A null newValue skips the let block and goes to the callback as
        // null without a log entry.
        listener.onValueChanged(newValue?.let {
            when (it) {
                is Boolean -> {
                    it
                }
                else -> {
                    val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                    logger.error("'$key' value cast failed. Expected ${Boolean::class.javaObjectType} byt got ${it::class.java}.")
                    null
                }
            }
        })
    }
}

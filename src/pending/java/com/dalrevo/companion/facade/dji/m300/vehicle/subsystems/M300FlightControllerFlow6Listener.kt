/*
 * Forwards each new value of the key to the wrapped Float callback. A Float passes through, and
 * null or any other type is delivered as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow6Listener(
    private val listener: ValueChangedListener<Float>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        listener.onValueChanged(newValue?.let {
            // A Double is not a Float here, so it is logged and replaced by null. javaObjectType
            // makes the message name java.lang.Float.
            when (it) {
                is Float -> {
                    it
                }
                else -> {
                    val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                    logger.error("'$key' value cast failed. Expected ${Float::class.javaObjectType} byt got ${it::class.java}.")
                    null
                }
            }
        })
    }
}

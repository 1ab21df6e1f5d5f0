/*
 * A key listener that forwards each new value to the wrapped Boolean callback. A Boolean passes
 * through unchanged, while null or a value of any other type reaches the callback as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow58Listener(
    private val listener: ValueChangedListener<Boolean>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // oldValue is ignored. The callback is called on every change, including after a type
        // error has been logged, so it must accept null.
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

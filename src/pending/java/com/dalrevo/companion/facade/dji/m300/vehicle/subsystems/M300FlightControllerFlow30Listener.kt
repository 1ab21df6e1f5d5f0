/*
 * Receives change notices for one DJI key, checks that each new value is a Double, and passes it
 * on to a ValueChangedListener. A null or other-typed value is passed on as null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.LoggerFactory

internal class M300FlightControllerFlow30Listener(
    private val callbackFlow: ValueChangedListener<Double>,
    private val flowKey: DJIKey
): KeyListener {
    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        val value = when {
            newValue == null -> null
            // Only a boxed Double matches. For example, a Long 7 takes the else branch and becomes
            // null after a log line.
            newValue is Double -> newValue
            else -> {
                val logger = LoggerFactory.getLogger("DjiKeyManager")
                logger.error("'$flowKey' value cast failed. " +
                        "Expected ${Double::class.javaObjectType} byt got ${newValue.javaClass}.")
                null
            }
        }
        // The listener receives every update, including the nulls produced by the missing-value
        // and mismatch branches.
        callbackFlow.onValueChanged(value)
    }
}

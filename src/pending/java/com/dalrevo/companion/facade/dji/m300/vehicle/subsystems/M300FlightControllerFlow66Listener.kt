/*
 * Relays each change of the key to the wrapped ConnectionFailSafeBehavior callback. A value of
 * that type is forwarded, and any other non-null value is logged as a cast failure and sent as
 * null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.selsadex.kotlin.ValueChangedListener
import dji.common.flightcontroller.ConnectionFailSafeBehavior
import dji.keysdk.DJIKey
import dji.keysdk.callback.KeyListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class M300FlightControllerFlow66Listener(
    private val listener: ValueChangedListener<ConnectionFailSafeBehavior>,
    private val key: DJIKey
) : KeyListener {

    override fun onValueChange(oldValue: Any?, newValue: Any?) {
        // The callback runs on every change. A null newValue goes through the ?.let as null
        // without logging, so the callback must handle null.
        listener.onValueChanged(newValue?.let {
            when (it) {
                is ConnectionFailSafeBehavior -> {
                    it
                }
                else -> {
                    val logger: Logger = LoggerFactory.getLogger("DjiKeyManager")
                    // ::class.java suffices because this type has no primitive counterpart, unlike
                    // the Int, Float and Boolean listeners, which use javaObjectType.
                    logger.error("'$key' value cast failed. Expected ${ConnectionFailSafeBehavior::class.java} byt got ${it::class.java}.")
                    null
                }
            }
        })
    }
}

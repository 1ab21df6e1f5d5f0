/*
 * Adapts a Boolean collector so it accepts telemetry values and forwards each value's boolean
 * payload.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

fun FlowCollector<Boolean>.booleanValueCollector() = object : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The cast throws ClassCastException for any value that is not a BooleanValue.
        this@booleanValueCollector.emit((value as TelemetryValue.BooleanValue).value)
    }
}

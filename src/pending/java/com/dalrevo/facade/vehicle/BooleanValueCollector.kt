/*
 * Unwraps each incoming telemetry value into its boolean payload for the downstream collector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unwraps boolean telemetry values into plain booleans.
 */
class BooleanValueCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not a BooleanValue fails this cast with ClassCastException.
        downstream.emit((value as TelemetryValue.BooleanValue).value)
    }
}

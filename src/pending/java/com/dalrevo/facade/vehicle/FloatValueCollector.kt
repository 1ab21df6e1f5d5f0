/*
 * Unwraps each emitted float telemetry value into its raw Float for the downstream collector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

/** Map collector: extract the float value. */
class FloatValueCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any input that is not a FloatValue, null included, throws instead of being skipped.
        downstream.emit((value as TelemetryValue.FloatValue).value)
    }
}

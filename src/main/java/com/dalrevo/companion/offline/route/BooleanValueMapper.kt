/*
 * Unwraps each telemetry value as a BooleanValue and emits its payload downstream; any other value
 * type makes the cast throw.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

private class BooleanValueMapper(
    private val downstream: FlowCollector<Boolean?>
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        downstream.emit((value as TelemetryValue.BooleanValue).value)
    }
}

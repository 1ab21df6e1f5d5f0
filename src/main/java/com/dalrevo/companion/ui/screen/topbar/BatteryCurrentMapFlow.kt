/*
 * Extracts the payload of each telemetry value as a nullable Float.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BatteryCurrentMapFlow(
    private val upstream: Flow<TelemetryValue<*>>
): Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect {
            // The cast throws ClassCastException for a non-null payload that is not a Float. A
            // null payload passes through as null.
            collector.emit(it.value as Float?)
        }
    }
}

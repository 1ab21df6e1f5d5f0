/*
 * Unwraps a telemetry stream into plain Boolean payloads as each value is collected.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BooleanValueFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The cast throws ClassCastException for any non-Boolean value, which ends collection.
        source.collect { value ->
 collector.emit((value as TelemetryValue.BooleanValue).value) }
    }
}

/*
 * Forwards only the telemetry values whose field equals the subsystem's upward-avoidance-enabled
 * field and drops every other value.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObstacleAvoidanceFieldFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // The cast runs for each arriving value, so a subsystem that is not ObstacleAvoidance
        // throws on the first value.
        source.collect { value ->
 if (value.field == (subsystem as ObstacleAvoidance).isUpwardAvoidanceEnabledField()) collector.emit(value) }
    }
}

/*
 * Wraps a telemetry flow so each collection passes through ObstacleDistanceCollector, delivering
 * only horizontal warning distance values; upstream is collected again for every collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObstacleDistanceFlow(
    private val upstream: Flow<TelemetryValue<*>?>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>?> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>?>) {
        upstream.collect(ObstacleDistanceCollector(collector, subsystem))
    }
}

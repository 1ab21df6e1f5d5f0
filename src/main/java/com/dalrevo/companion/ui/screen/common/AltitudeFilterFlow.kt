/*
 * Wraps a telemetry flow so that collecting it yields only raw altitude values, with each value
 * checked by AltitudeFilterCollector.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AltitudeFilterFlow(private val source: Flow<TelemetryValue<*>>, private val fc: Subsystem) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call collects source again through a new filtering collector.
        source.collect(AltitudeFilterCollector(collector, fc))
    }
}

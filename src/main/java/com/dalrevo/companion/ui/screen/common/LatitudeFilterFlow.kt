/*
 * Wraps a telemetry flow so that it yields only latitude readings, by routing it through
 * LatitudeFilterCollector.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LatitudeFilterFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // A new filter wraps each downstream collector, so separate collections share no state.
        source.collect(LatitudeFilterCollector(collector, subsystem))
    }
}

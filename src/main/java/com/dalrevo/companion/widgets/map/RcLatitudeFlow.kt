package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Telemetry flow reduced to the values of the flight controller's RC latitude field.
class RcLatitudeFlow(
    private val upstream : Flow<TelemetryValue<*>>,
    private val subsystem : Subsystem,
) : Flow<TelemetryValue<*>> {

    /**
     * Every collect subscribes to upstream again and passes on only values matching the flight
     * controller's RC latitude field.
     */
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect(
            RcLatitudeFilter(collector, subsystem)
        )
    }

}

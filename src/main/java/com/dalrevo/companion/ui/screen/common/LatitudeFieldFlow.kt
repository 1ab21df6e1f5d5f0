/*
 * Narrows a telemetry flow to the home location latitude field by wrapping each downstream
 * collector in LatitudeFieldCollector. The upstream flow is collected anew on every collect call.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LatitudeFieldFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // A fresh filtering collector is built per collection, so no state is shared between
        // collectors.
        flow.collect(LatitudeFieldCollector(collector, subsystem))
    }
}

/*
 * Narrows a telemetry flow to the values of the float field that the selector picks for the
 * subsystem.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatFieldFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.FloatField
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect builds a new filter, which calls the selector once per value.
        flow.collect(
            FloatFieldFilter(collector, subsystem, selector))
    }
}

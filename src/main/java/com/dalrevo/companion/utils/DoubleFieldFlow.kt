/*
 * Filters an upstream telemetry flow to the values whose field equals the double field that the
 * selector returns for the subsystem, by wrapping each downstream collector in
 * DoubleFieldCollector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleFieldFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.DoubleField
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // The selector runs again for every upstream value.
        upstream.collect(DoubleFieldCollector(collector, subsystem, selector))
    }
}

/*
 * Narrows an upstream telemetry flow to a single boolean field by wrapping each caller's collector
 * in a BooleanFieldCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanFieldFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: Subsystem.() -> TelemetryField.BooleanField
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Nothing upstream runs until collect is called, and the selector is then evaluated again
        // for every upstream value.
        upstream.collect(BooleanFieldCollector(collector, subsystem, selector))
    }
}

/*
 * Wraps an upstream telemetry flow so that collecting it yields only values for the selected float
 * field, by routing each value through a FloatFieldCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow wrapper that only passes values for the selected float field. */
class FloatFieldFlow<T : Subsystem>(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: T,
    private val selector: (T) -> TelemetryField.FloatField,
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call starts its own upstream collection with a new filtering collector, so
        // separate collectors share no state.
        upstream.collect(FloatFieldCollector(collector, subsystem, selector))
    }
}

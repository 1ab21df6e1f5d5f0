/*
 * Wraps a telemetry flow so that collecting it yields only values of the field the selector picks
 * for the subsystem. Each collect starts a new collection of the source through a new
 * FieldFilterCollector.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FieldFilterFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.DoubleField
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        source.collect(FieldFilterCollector(collector, subsystem, selector))
    }
}

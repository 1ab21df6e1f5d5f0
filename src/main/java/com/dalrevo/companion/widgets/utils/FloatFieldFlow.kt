/*
 * Filters a telemetry flow lazily. Each collect call wraps the caller's collector in a
 * FloatFieldCollector, so only values whose field matches the selected float field reach it.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatFieldFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.FloatField?
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Nothing is buffered: every source element is checked and passed on within the same
        // collect.
        source.collect(FloatFieldCollector(collector, subsystem, selector))
    }
}

/*
 * Filters a telemetry flow to one enum field of one subsystem, leaving the check on each value to
 * ListenEnumCollector, and emits the matching values still as TelemetryValue, with no conversion.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenEnumFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.EnumField
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect builds a new filter that gets the same subsystem and selector.
        flow.collect(
            ListenEnumCollector(
                collector = collector,
                subsystem = subsystem,
                selector = selector
            )
        )
    }
}

// Emits a single null into the enum collector.
val emitNullEnum: suspend FlowCollector<Enum<*>?>.() -> Unit = {
    emit(null)
}

/*
 * Filters a telemetry stream down to the values of one enum field, which is picked by applying the
 * selector to a fixed subsystem.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class ListenEnumCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.EnumField
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        val field = value.field
        // The selector runs again for every value, and the fields are compared with equals.
        if (field == selector(subsystem)) {
            collector.emit(value)
        }
    }
}

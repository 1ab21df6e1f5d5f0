/*
 * Passes on only the telemetry values whose field equals the integer field the selector picks from
 * the subsystem, and drops all other values.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class IntListenFilterCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: Subsystem.() -> TelemetryField.IntegerField
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector runs again for every incoming value, and the match uses the field's equals.
        if (value.field == subsystem.selector()) {
            collector.emit(value)
        }
    }
}

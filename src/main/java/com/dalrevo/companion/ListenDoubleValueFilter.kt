/*
 * Filters telemetry values by field, forwarding matches unchanged to the downstream collector and
 * silently dropping the rest.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the flight controller's latitude field.
class ListenDoubleValueFilter(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // A subsystem other than a FlightController makes this cast throw on the first value.
        if (value.field == (subsystem as FlightController).latitudeField)
            collector.emit(value)
    }
}

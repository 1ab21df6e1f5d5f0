/*
 * Collector wrapper that passes on only telemetry values whose field matches the flight
 * controller's heading field and drops all others.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class HeadingFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val fc: Subsystem
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Both casts throw ClassCastException unless the value is a TelemetryValue and fc is a
        // FlightController.
        if ((value as TelemetryValue<*>).field == (fc as FlightController).headingField) {
            collector.emit(value)
        }
    }
}

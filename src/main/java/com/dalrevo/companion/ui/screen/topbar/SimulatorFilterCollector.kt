/*
 * Sits between a telemetry flow and its collector, checking each value's field against the given
 * subsystem.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values of the flight controller's simulator-enabled field.
class SimulatorFilterCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val fc: Subsystem,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // fc must be a FlightController, or the first value throws ClassCastException; values of
        // other fields are dropped without notice.
        if (value.field == (fc as FlightController).isSimulatorEnabledField) {
            collector.emit(value)
        }
    }
}

/*
 * A collector that passes on only values whose field equals the flight controller's
 * simulator-enabled field and drops the others silently.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

/** Filter telemetry values for the simulator enabled setting field only */
class SimulatorEnabledFilterCollector(
    private val collector: FlowCollector<in TelemetryValue<*>>,
    private val subsystem: Subsystem
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The subsystem must be a FlightController or the cast throws. The field is looked up
        // again for every value and compared with equals.
        if (value.field == (subsystem as FlightController).isSimulatorEnabledField()) {
            collector.emit(value)
        }
    }
}

/*
 * Forwards to the wrapped collector only the telemetry values whose field equals the control-mode
 * field, compared with equals, and drops every other value.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class ControlModeFieldFilter<T : TelemetryValue<*>>(
    private val collector: FlowCollector<T>,
    private val fc: Subsystem
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // fc must be a FlightController, or each emit throws.
        if (value.field == (fc as FlightController).controlModeField) {
            collector.emit(value)
        }
    }
}

/*
 * Unwraps each telemetry value as a BooleanValue and passes its raw Boolean downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class SimulatorEnabledBooleanCollector(
    private val collector: FlowCollector<in Boolean>
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Any other TelemetryValue subtype makes this cast throw and ends collection.
        collector.emit((value as TelemetryValue.BooleanValue).value)
    }
}

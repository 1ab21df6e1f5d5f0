/*
 * Turns each upstream item into a nullable ControlMode and passes it on to the wrapped downstream
 * collector.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.known.ControlMode
import kotlinx.coroutines.flow.FlowCollector

class AircraftControlButtonsEnumCollector<T>(
    private val downstream: FlowCollector<ControlMode?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val stringEnumValue = value as TelemetryValue.EnumValue<*>
        // An enum payload of some other type becomes null rather than failing.
        val controlMode = stringEnumValue.value as? ControlMode
        downstream.emit(controlMode)
    }
}

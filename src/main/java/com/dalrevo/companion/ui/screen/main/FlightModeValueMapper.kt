/*
 * Unwraps each enum telemetry value to its FlightMode, and emits null when the wrapped value is
 * some other type.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.vsm.telemetry.TelemetryValue
import com.dalrevo.vsm.telemetry.known.FlightMode

import kotlinx.coroutines.flow.FlowCollector

internal class FlightModeValueMapper<T : TelemetryValue<*>>(
    private val collector: FlowCollector<FlightMode?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A telemetry value that is not an EnumValue throws here.
        collector.emit((value as TelemetryValue.EnumValue<*>).value as? FlightMode)
    }
}

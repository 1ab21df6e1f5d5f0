/*
 * Unwraps each telemetry value to its Float payload and forwards that number downstream.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class AltitudeValueCollector(private val collector: FlowCollector<Float>) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not a TelemetryValue.FloatValue makes this cast throw
        // ClassCastException.
        collector.emit((value as TelemetryValue.FloatValue).value)
    }
}

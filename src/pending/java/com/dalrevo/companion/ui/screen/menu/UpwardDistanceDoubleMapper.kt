/*
 * Sends the inner double of each telemetry value downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Unwraps double telemetry values before passing them on.
internal class UpwardDistanceDoubleMapper(
    private val downstream: FlowCollector<Double>,
) : FlowCollector<TelemetryValue<*>> {

    /**
     * Every value must be a DoubleValue; any other kind makes the cast throw and ends the
     * collection.
     */
    override suspend fun emit(value: TelemetryValue<*>) =
        downstream.emit((value as TelemetryValue.DoubleValue).value)
}

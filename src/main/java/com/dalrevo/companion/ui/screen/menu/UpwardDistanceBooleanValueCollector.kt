/*
 * Adapts a nullable-Boolean collector to take raw telemetry values, unwrapping each value's
 * Boolean payload and passing it on.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

private class UpwardDistanceBooleanValueCollector(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not a BooleanValue throws ClassCastException here.
        collector.emit((value as TelemetryValue.BooleanValue).value)
    }
}

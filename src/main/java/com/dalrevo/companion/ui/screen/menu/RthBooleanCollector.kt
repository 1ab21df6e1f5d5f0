package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Maps each telemetry value to the boolean it carries.
class RthBooleanCollector<T: TelemetryValue<*>>(
    private val collector: FlowCollector<Boolean?>
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every upstream value must be a BooleanValue; any other type throws ClassCastException
        // here.
        collector.emit((value as TelemetryValue.BooleanValue).value)
    }
}

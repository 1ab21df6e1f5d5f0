package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values whose field is the one the selector picks from the subsystem.
fun Flow<TelemetryValue<*>>.onlyBooleanField(
    fc: Subsystem,
    selector: Subsystem.() -> TelemetryField.BooleanField
) = object : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect re-collects the upstream through a wrapping collector, which drops every
        // value not carrying the selected field.
        this@onlyBooleanField.collect(collector.onlyBooleanFieldCollector(fc, selector))
    }
}

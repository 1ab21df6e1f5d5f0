/*
 * Wraps a downstream collector so that only telemetry values whose field equals the selected
 * boolean field are forwarded; onlyBooleanField collects its source through this wrapper.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

fun FlowCollector<TelemetryValue<*>>.onlyBooleanFieldCollector(
    fc: Subsystem,
    selector: Subsystem.() -> TelemetryField.BooleanField
) = object : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // The selector runs again on every value, and values for any other field are dropped
        // without notice.
        if (value.field == selector(fc)) {
            this@onlyBooleanFieldCollector.emit(value)
        }
    }
}

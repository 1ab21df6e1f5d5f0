/*
 * Creates a collector that forwards a telemetry value downstream only when its field equals the
 * boolean field the selector returns for the subsystem.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal fun ListenBooleanFilteringCollector(
    downstream: FlowCollector<TelemetryValue<*>>,
    subsystem: Subsystem,
    selector: (Subsystem) -> TelemetryField.BooleanField
): FlowCollector<TelemetryValue<*>> = FlowCollector<TelemetryValue<*>> { value ->
    // Pass on only values of the field picked by the selector
    if (value.field != selector(subsystem)) return@FlowCollector
    // The selector runs again for every value, and fields are compared with equals.
    downstream.emit(value)
}

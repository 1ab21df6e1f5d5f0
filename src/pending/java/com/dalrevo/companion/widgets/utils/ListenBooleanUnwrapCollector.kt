/*
 * Turns a Boolean collector into a telemetry collector that unwraps each value; anything not a
 * BooleanValue fails the cast with ClassCastException.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal fun ListenBooleanUnwrapCollector(
    downstream: FlowCollector<Boolean>
): FlowCollector<TelemetryValue<*>> = FlowCollector<TelemetryValue<*>> { value ->
    downstream.emit((value as TelemetryValue.BooleanValue).value)
}

/*
 * Unwraps each telemetry value to its Float payload, and any element that is not a FloatValue
 * throws ClassCastException.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class FloatValueCollector<T>(
    private val downstream: FlowCollector<Float?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as TelemetryValue.FloatValue).value)
    }
}

/*
 * Unwraps each incoming TelemetryValue.FloatValue and forwards its plain Float downstream.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class FloatValueCollector<T>(
    private val collector: FlowCollector<Float>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any other value type throws ClassCastException and stops collection.
        val value = (value as TelemetryValue.FloatValue).value
        collector.emit(value)
    }
}

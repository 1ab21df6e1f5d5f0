/*
 * Unwraps each incoming TelemetryValue.DoubleValue and forwards its plain Double downstream.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class DoubleValueCollector<T>(
    private val collector: FlowCollector<Double>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any other value type throws ClassCastException and stops collection.
        val value = (value as TelemetryValue.DoubleValue).value
        collector.emit(value)
    }
}

/*
 * Unwraps each incoming value as a double telemetry value and emits its raw Double downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class DoubleValueCollector<T>(private val collector: FlowCollector<Double>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values of any other telemetry type throw ClassCastException here.
        val telemetryValue = value as TelemetryValue.DoubleValue
        collector.emit(telemetryValue.value)
    }

}

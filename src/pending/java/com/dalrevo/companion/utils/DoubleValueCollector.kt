package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

/** Unwraps each double telemetry value into its plain number. */
class DoubleValueCollector<T>(private val collector: FlowCollector<Double>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any value other than DoubleValue ends the collect with ClassCastException.
        value as TelemetryValue.DoubleValue
        collector.emit(value.value)
    }
}

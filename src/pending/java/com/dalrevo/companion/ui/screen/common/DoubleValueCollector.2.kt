/*
 * Wraps a Double collector so that it accepts telemetry values and forwards the double inside each
 * one.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class DoubleValueCollector(private val collector: FlowCollector<Double>) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // A value that is not a DoubleValue throws ClassCastException here, which ends the
        // collection.
        collector.emit((value as TelemetryValue.DoubleValue).value)
    }
}

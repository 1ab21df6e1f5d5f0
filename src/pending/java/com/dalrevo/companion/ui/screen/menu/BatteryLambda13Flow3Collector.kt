/*
 * Turns each incoming telemetry value into its float payload and emits it downstream.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

// Maps each telemetry value to its float content.
class BatteryLambda13Flow3Collector(
    private val collector: FlowCollector<Float>,
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Any variant other than FloatValue throws ClassCastException here, which ends the
        // collection.
        val floatValue = (value as TelemetryValue.FloatValue).value
        collector.emit(floatValue)
    }
}

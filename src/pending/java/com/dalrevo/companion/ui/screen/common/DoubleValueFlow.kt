/*
 * Maps a telemetry flow to plain Doubles by collecting the upstream flow through a new
 * DoubleValueCollector per collection, so every item must be a DoubleValue.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        flow.collect(DoubleValueCollector(collector))
    }
}

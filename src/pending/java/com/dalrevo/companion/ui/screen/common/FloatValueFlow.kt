/*
 * Maps a telemetry flow to plain Floats by collecting the upstream flow through a new
 * FloatValueCollector per collection, so every item must be a FloatValue.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatValueFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect(FloatValueCollector(collector))
    }
}

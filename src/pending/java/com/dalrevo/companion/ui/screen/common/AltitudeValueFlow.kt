/*
 * Turns a telemetry flow into a flow of Float payloads by way of AltitudeValueCollector.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AltitudeValueFlow(private val source: Flow<TelemetryValue<*>>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Nothing is filtered here, so source must carry only FloatValue items.
        source.collect(AltitudeValueCollector(collector))
    }
}

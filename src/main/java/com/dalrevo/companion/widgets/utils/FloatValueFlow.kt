/*
 * Maps a telemetry flow to Float? payloads by collecting the source through a FloatValueCollector,
 * so each source element must be a FloatValue.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FloatValueFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        source.collect(FloatValueCollector(collector))
    }
}

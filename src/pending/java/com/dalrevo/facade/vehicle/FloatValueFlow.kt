package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow wrapper that maps upstream values to their float value. */
class FloatValueFlow(
    private val upstream: Flow<TelemetryValue<*>>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Upstream must carry only FloatValue items, or the collector's cast throws.
        upstream.collect(FloatValueCollector(collector))
    }
}

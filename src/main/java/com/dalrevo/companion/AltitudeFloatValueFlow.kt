/*
 * Maps each upstream telemetry value to its Float by casting it to TelemetryValue.FloatValue.
 * Order and count stay the same as upstream.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AltitudeFloatValueFlow(private val upstream: Flow<TelemetryValue<*>>) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect {
            // Any element that is not a FloatValue makes this cast throw, which ends collection.
            collector.emit((it as TelemetryValue.FloatValue).value)
        }
    }
}

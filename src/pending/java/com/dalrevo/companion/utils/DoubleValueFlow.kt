/*
 * Turns a telemetry flow into plain doubles by unwrapping each value through DoubleValueCollector;
 * a value that is not a double fails its cast and throws.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        upstream.collect(DoubleValueCollector(collector))
    }
}

/*
 * Maps a telemetry flow to raw Doubles, collecting the source through a new DoubleValueCollector
 * on every collect.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow(
    private val source: Flow<TelemetryValue<*>>,
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        source.collect(DoubleValueCollector(collector))
    }
}

/*
 * Turns a telemetry flow into a flow of raw Doubles by sending every item through
 * LatitudeDoubleCollector, with no filtering by field.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LatitudeDoubleFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        source.collect(LatitudeDoubleCollector(collector))
    }
}

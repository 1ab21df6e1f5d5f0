/*
 * Adapts a telemetry flow into a Double? flow by collecting it through DoubleValueCollector, so
 * every upstream element must be a DoubleValue.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DoubleValueFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Double?> {

    override suspend fun collect(collector: FlowCollector<Double?>) {
        flow.collect(DoubleValueCollector(collector))
    }
}

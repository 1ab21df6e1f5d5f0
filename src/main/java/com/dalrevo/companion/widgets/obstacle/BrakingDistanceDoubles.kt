/*
 * Turns a stream of telemetry values into their Double payloads, so collectors of this flow see
 * plain numbers.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BrakingDistanceDoubles(
    private val source: Flow<TelemetryValue<*>>,
) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        // Each collection starts a new collection of the source.
        source.collect(DoubleValueCollector(collector))
    }
}

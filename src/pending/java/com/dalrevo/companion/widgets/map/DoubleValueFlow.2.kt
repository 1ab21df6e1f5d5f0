/*
 * Flow that maps upstream telemetry values to Doubles. Each collect call collects upstream again
 * through a new DoubleValueCollector.
 */
package com.dalrevo.companion.widgets.map

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DoubleValueFlow(
    private val upstream : Flow<TelemetryValue<*>>
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        // Suspends until upstream completes or throws.
        upstream.collect(
            DoubleValueCollector(collector)
        )
    }

}

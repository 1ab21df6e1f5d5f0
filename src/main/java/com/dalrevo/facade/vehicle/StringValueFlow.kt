/*
 * Adapts a flow of telemetry values into a flow of strings. Each collect call collects the source
 * through a new StringValueCollector, which unwraps every value.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringValueFlow(
    private val source: Flow<TelemetryValue<*>>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(StringValueCollector(collector))
    }
}

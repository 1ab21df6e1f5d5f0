/*
 * Maps an upstream telemetry flow to plain booleans by routing each collect through a new
 * BooleanValueCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanValueFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BooleanValueCollector(collector))
    }
}

/*
 * Maps an upstream telemetry flow to plain Ints, collecting upstream anew through an unwrapping
 * collector on each collect call.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IntListenMapFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(
            IntListenMapCollector(collector)
        )
    }
}

/*
 * Turns a telemetry flow into a Flow<Boolean> by collecting the source through
 * booleanValueCollector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each telemetry value to its boolean payload.
fun Flow<TelemetryValue<*>>.booleanValueFlow() = object : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts a fresh collection of the upstream flow.
        this@booleanValueFlow.collect(collector.booleanValueCollector())
    }
}

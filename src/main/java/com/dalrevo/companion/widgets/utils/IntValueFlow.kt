/*
 * Turns a flow of telemetry values into a flow of nullable ints by wrapping every downstream
 * collector in IntValueCollector.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntValueFlow(
    private val upstream: Flow<TelemetryValue<*>>
): Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Each collect call starts a fresh upstream collection.
        upstream.collect(IntValueCollector(collector))
    }
}

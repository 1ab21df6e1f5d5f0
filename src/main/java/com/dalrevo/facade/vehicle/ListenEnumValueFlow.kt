/*
 * Presents a telemetry flow as nullable enums by routing it through ListenEnumValueCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenEnumValueFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Enum<*>?> {

    override suspend fun collect(collector: FlowCollector<Enum<*>?>) {
        // Each collect wraps the caller's collector in a fresh adapter.
        flow.collect(
            ListenEnumValueCollector(collector)
        )
    }
}

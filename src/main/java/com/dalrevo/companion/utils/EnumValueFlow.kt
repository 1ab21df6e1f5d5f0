/*
 * Turns a telemetry flow into a flow of enum payloads by passing each collection through
 * EnumValueCollector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnumValueFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Enum<*>?> {

    override suspend fun collect(collector: FlowCollector<Enum<*>?>) {
        flow.collect(EnumValueCollector(collector))
    }
}

/*
 * Turns a flow of telemetry values into a flow of strings by collecting the source through
 * StringValueCollector, which casts and forwards each element as it arrives.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringValueFlow(private val flow: Flow<TelemetryValue<*>?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(StringValueCollector(collector))
    }
}

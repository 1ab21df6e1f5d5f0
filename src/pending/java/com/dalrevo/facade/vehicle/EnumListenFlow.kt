/*
 * Exposes an upstream telemetry flow as a flow of nullable enum values by wrapping each caller's
 * collector in an EnumListenCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow wrapper that passes upstream values through [EnumListenCollector]. */
class EnumListenFlow<T : Enum<T>>(
    private val upstream: Flow<TelemetryValue<*>>,
) : Flow<T?> {
    override suspend fun collect(collector: FlowCollector<T?>) {
        // A new wrapper is built on every collect call.
        upstream.collect(EnumListenCollector(collector))
    }
}

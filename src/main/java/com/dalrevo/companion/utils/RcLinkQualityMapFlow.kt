/*
 * Presents a telemetry flow as a nullable-Float flow by wrapping every downstream collector in the
 * mapping collector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RcLinkQualityMapFlow(
    private val flow: Flow<TelemetryValue<*>>
): Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        flow.collect(
            RcLinkQualityMapCollector(collector)
        )
    }
}

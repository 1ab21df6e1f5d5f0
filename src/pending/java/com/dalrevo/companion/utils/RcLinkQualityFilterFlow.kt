/*
 * Narrows a telemetry flow to a single field by wrapping each downstream collector in the
 * field-filter collector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RcLinkQualityFilterFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val field: TelemetryField
): Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call builds its own filter instance around the given collector.
        flow.collect(
            RcLinkQualityFilterCollector(
                collector,
                field
            )
        )
    }
}

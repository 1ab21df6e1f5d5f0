/*
 * Passes on only the telemetry values whose field equals the field fixed at construction, and
 * drops the rest.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class RcLinkQualityFilterCollector(
    private val collector: FlowCollector<TelemetryValue<*>>,
    private val field: TelemetryField
): FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Matching uses equality, not identity.
        if (value.field == field)
            collector.emit(value)
    }
}

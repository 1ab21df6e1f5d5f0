/*
 * Filters a telemetry flow down to one subsystem's string field by passing the subsystem and
 * selector to a filtering collector built for each collection.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringFieldFilterFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.StringField
): Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Values reach the downstream collector only when the filter accepts them, and this call
        // returns when upstream collection ends.
        flow.collect(
            StringFieldFilterCollector(
                collector,
                subsystem,
                selector
            )
        )
    }
}

/*
 * Wraps an upstream telemetry flow so that collectors receive only the values of the string field
 * selected for one subsystem; StringSubsystemCollector does the filtering.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryField
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringSubsystemFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem,
    private val selector: (Subsystem) -> TelemetryField.StringField
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Nothing is buffered here, so matching values reach the downstream collector inside the
        // upstream's own emit call.
        upstream.collect(StringSubsystemCollector(collector, subsystem, selector))
    }
}

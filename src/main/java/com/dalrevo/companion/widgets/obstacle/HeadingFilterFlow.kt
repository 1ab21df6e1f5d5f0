/*
 * Flow that sends upstream telemetry through HeadingFilterCollector so downstream sees only
 * heading values, filtered inline in the collecting coroutine.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HeadingFilterFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call starts a new upstream collection.
        upstream.collect(HeadingFilterCollector(collector, fc))
    }
}

/*
 * Applies the Skyhub exclusion lazily: each call to collect collects the source again through a
 * new SkyhubFilteredCollector that wraps the caller's collector.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SkyhubFilteredFlow(
    private val source: Flow<VehicleLog.Event>
) : Flow<VehicleLog.Event> {

    override suspend fun collect(collector: FlowCollector<VehicleLog.Event>) =
        source.collect(SkyhubFilteredCollector(collector))
}

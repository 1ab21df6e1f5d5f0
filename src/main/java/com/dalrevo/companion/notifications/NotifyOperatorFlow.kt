/*
 * Wraps a source flow so that each call to collect routes its events through a
 * NotifyOperatorCollector, so the caller sees only events flagged notifyOperator.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotifyOperatorFlow(
    private val source: Flow<VehicleLog.Event>
) : Flow<VehicleLog.Event> {

    override suspend fun collect(collector: FlowCollector<VehicleLog.Event>) =
        source.collect(NotifyOperatorCollector(collector))
}

/*
 * Forwards each event to the wrapped collector unless its source is Skyhub, in which case the
 * event is dropped and nothing else happens.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.flow.FlowCollector

class SkyhubFilteredCollector(
    private val collector: FlowCollector<VehicleLog.Event>,
) : FlowCollector<VehicleLog.Event> {

    override suspend fun emit(value: VehicleLog.Event) {
        if (value.source != VehicleLog.Source.Skyhub) {
            collector.emit(value)
        }
    }
}

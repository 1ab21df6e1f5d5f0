/*
 * Wraps a downstream collector and passes on only events whose notifyOperator flag is set; all
 * other events are dropped without any further effect.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.vsm.telemetry.VehicleLog
import kotlinx.coroutines.flow.FlowCollector

class NotifyOperatorCollector(
    private val collector: FlowCollector<VehicleLog.Event>,
) : FlowCollector<VehicleLog.Event> {

    override suspend fun emit(value: VehicleLog.Event) {
        if (value.notifyOperator) {
            collector.emit(value)
        }
    }
}

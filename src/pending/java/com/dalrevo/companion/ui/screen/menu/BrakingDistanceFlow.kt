/*
 * Turns an upstream flow into a flow of braking distance telemetry by collecting the upstream
 * through a BrakingDistanceFilter on each collect call.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BrakingDistanceFlow(val flow: Flow<Any?>, val subsystem: Subsystem) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call subscribes to the upstream again, and exceptions from the filter's
        // casts reach the caller.
        flow.collect(
            BrakingDistanceFilter(collector, subsystem)
        )
    }
}

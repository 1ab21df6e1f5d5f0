/*
 * Exposes waypoint errors as interruption events; each collect call starts a fresh collection of
 * the upstream flow and converts every error through an InterruptedEventCollector.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.vehicle.route.ExecutorEvent

import dji.common.error.DJIWaypointV2Error

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InterruptedEventFlow(
    private val upstream: Flow<DJIWaypointV2Error>
) : Flow<ExecutorEvent.ExecutionInterrupted> {

    override suspend fun collect(collector: FlowCollector<ExecutorEvent.ExecutionInterrupted>) =
        upstream.collect(InterruptedEventCollector(collector))
}

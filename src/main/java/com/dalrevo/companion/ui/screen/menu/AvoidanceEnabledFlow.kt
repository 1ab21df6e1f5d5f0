/*
 * Forwards the aircraft's avoidance type stream into the receiving collector; a null aircraft or
 * avoidance subsystem yields one null emission instead.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun FlowCollector<ObstacleAvoidance.AvoidanceType?>.avoidanceEnabledFlow(
    aircraft: Aircraft?
) {
    emitAll(
        aircraft?.obstacleAvoidance?.avoidanceType ?:
        flowOf(null)
    )
}

/*
 * Pipes the aircraft's obstacle avoidance type flow into this collector; when the aircraft or its
 * subsystem is null, one null is emitted.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<ObstacleAvoidance.AvoidanceType?>.avoidanceTypeFlow(
    aircraft: Aircraft?
) {
    emitAll(
        aircraft?.obstacleAvoidance?.avoidanceType ?:
        flowOf(null)
    )
}

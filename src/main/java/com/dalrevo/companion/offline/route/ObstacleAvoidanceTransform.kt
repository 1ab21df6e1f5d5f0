/*
 * Forwards every avoidance type from the aircraft's obstacle avoidance flow into the collector and
 * suspends until that flow ends; with no aircraft or subsystem it emits one null.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private class ObstacleAvoidanceTransform {
    suspend operator fun invoke(collector: FlowCollector<ObstacleAvoidance.AvoidanceType?>, aircraft: Aircraft?) {
        collector.emitAll(aircraft?.obstacleAvoidance?.avoidanceType ?: flowOf(null))
    }
}

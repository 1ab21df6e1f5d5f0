/*
 * Picks the flow to forward: a single null when the aircraft is null or has no ObstacleAvoidance,
 * otherwise its telemetry filtered to upward avoidance and unwrapped to Booleans.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal object UploadPanelAvoidanceTransform {
    // Emits the upward avoidance state of the aircraft, or null when it has no obstacle avoidance.
    suspend operator fun invoke(
        collector: FlowCollector<Boolean?>,
        aircraft: Aircraft?
    ) {
        // emitAll suspends until the chosen flow completes, which for telemetry lasts as long as
        // aircraft.flow.
        collector.emitAll(
            if (aircraft == null)
                flow { emit(null) }
            else {
                // When several ObstacleAvoidance elements exist, only the first is used.
                val obstacleAvoidance = aircraft
                    .filterIsInstance<ObstacleAvoidance>()
                    .firstOrNull()
                if (obstacleAvoidance == null)
                    flow { emit(null) }
                else
                    BooleanValueFlow(
                        ObstacleAvoidanceFieldFlow(aircraft.flow, obstacleAvoidance)
                    )
            }
        )
    }
}

package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

// Emits the braking distance reported by the aircraft's obstacle avoidance subsystem,
// or a single null when there is no aircraft or no such subsystem.
internal suspend fun listenBrakingDistance(collector: FlowCollector<Double?>, value: Any?) {
    // Any value that is not an Aircraft or null throws ClassCastException here.
    val aircraft = value as Aircraft?
    val result = when {
        aircraft == null -> flow<Double?> { emitNullFallback(this) }
        else -> {
            // Only the first ObstacleAvoidance subsystem is read, and any later ones are ignored.
            val subsystem = aircraft.filterIsInstance<ObstacleAvoidance>().firstOrNull()
            if (subsystem == null) {
                flow<Double?> { emitNullDouble(this) }
            } else {
                BrakingDistanceDoubles(SubsystemFieldFlow(aircraft.flow, subsystem))
            }
        }
    }
    // Suspends until the chosen flow completes.
    collector.emitAll(result)
}

/*
 * Feeds the collector nullable doubles for an optional aircraft: a single null when the aircraft
 * or its obstacle-avoidance subsystem is missing, otherwise the value from each telemetry update
 * whose field matches the subsystem's maximum-distance field.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

private suspend fun FlowCollector<Double?>.listenDouble3(
    aircraft: Aircraft?
) {
    val distance: Flow<Double?> = if (aircraft == null) {
        flow {
            emit(null)
        }
    } else {
        // Only the first obstacle-avoidance subsystem found is read.
        val subsystem = aircraft.filterIsInstance<ObstacleAvoidance>().firstOrNull()
        if (subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            aircraft.flow.mapNotNull { telemetry ->
                telemetry.takeIf { it.field == subsystem.maxDistanceField }
            }.map { telemetry ->
                (telemetry as TelemetryValue.DoubleValue).value
            }
        }
    }
    // emitAll suspends until the chosen flow completes, so the null branches return right after
    // their one emission.
    emitAll(distance)
}

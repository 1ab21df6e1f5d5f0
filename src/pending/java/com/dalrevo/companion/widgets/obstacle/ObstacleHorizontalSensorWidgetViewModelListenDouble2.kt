/*
 * Feeds the collector nullable doubles for an optional aircraft: one null when the aircraft or its
 * obstacle-avoidance subsystem is missing, otherwise the value from each telemetry update for the
 * subsystem's forward sensor field.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

private suspend fun FlowCollector<Double?>.listenDouble2(
    aircraft: Aircraft?
) {
    val distance: Flow<Double?> = if (aircraft == null) {
        flow {
            emit(null)
        }
    } else {
        // If several obstacle-avoidance subsystems are present, only the first is used.
        val subsystem = aircraft.filterIsInstance<ObstacleAvoidance>().firstOrNull()
        if (subsystem == null) {
            flow {
                emit(null)
            }
        } else {
            // keep only the values of the sensor field and unwrap them as doubles
            aircraft.flow
                .filter { telemetry -> telemetry.field == subsystem.sensorForward }
                .map { telemetry ->
                    (telemetry as TelemetryValue.DoubleValue).value
                }
        }
    }
    // This call returns only when the selected flow completes, which for the null branches is
    // right after their single emission.
    emitAll(distance)
}

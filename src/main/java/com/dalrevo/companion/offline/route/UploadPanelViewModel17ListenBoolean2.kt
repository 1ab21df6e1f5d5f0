/*
 * Streams the downward avoidance enabled flag of an aircraft into the given collector. With no
 * aircraft, or no ObstacleAvoidance subsystem among its elements, a single null is emitted and the
 * call returns. Otherwise the call keeps forwarding each matching telemetry value until the
 * aircraft's flow ends or collection is cancelled.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class UploadPanelViewModel17ListenBoolean2 : suspend (FlowCollector<Boolean?>, Aircraft?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Boolean?>, aircraft: Aircraft?) {
        val values = if (aircraft != null) {
            // Only the first ObstacleAvoidance found is used.
            val subsystem = aircraft
                .filterIsInstance<ObstacleAvoidance>()
                .firstOrNull()
            if (subsystem == null) {
                flow {
                    emit(null)
                }
            } else {
                aircraft.flow.filter {
                    it.field == subsystem.isDownwardAvoidanceEnabledField
                }.map {
                    (it as TelemetryValue.BooleanValue).value
                }
            }
        } else {
            flow {
                emit(null)
            }
        }
        collector.emitAll(values)
    }
}

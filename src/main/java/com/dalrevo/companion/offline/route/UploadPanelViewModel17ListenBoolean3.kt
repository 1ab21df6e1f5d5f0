/*
 * Streams the downward avoidance enabled flag into the collector, emitting a single null when
 * there is no aircraft or no ObstacleAvoidance subsystem among its elements; collector.emitAll
 * suspends until the chosen flow completes.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class UploadPanelViewModel17ListenBoolean3 : suspend (FlowCollector<Boolean?>, Aircraft?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Boolean?>, aircraft: Aircraft?) {
        val values = if (aircraft != null) {
            val subsystem = aircraft
                .filterIsInstance<ObstacleAvoidance>()
                .firstOrNull()
            if (subsystem == null) {
                flow(UploadPanelViewModel17ListenBoolean3_1())
            } else {
                // The field filter is the inner layer, so only matching values reach the
                // BooleanValue cast in the outer one.
                UploadPanelViewModel17ListenBoolean3_3(
                    UploadPanelViewModel17ListenBoolean3_2(aircraft.flow, subsystem)
                )
            }
        } else {
            flow(UploadPanelViewModel17ListenBoolean3_4())
        }
        collector.emitAll(values)
    }
}

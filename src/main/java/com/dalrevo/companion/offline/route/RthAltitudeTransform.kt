/*
 * Forwards the RTH altitude flow from the aircraft's fc to the collector. If the aircraft or its
 * fc is null, it emits one null instead.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class RthAltitudeTransform {
    suspend operator fun invoke(collector: kotlinx.coroutines.flow.FlowCollector<Int?>, aircraft: Aircraft?) {
        val rthAltitudeFlow = aircraft?.fc?.rthAltitude ?: flowOf(null)
        // The caller stays suspended here for as long as the altitude flow runs.
        collector.emitAll(rthAltitudeFlow)
    }
}

/*
 * Forwards the RTH altitude range flow from the aircraft's fc to the collector. If the aircraft or
 * its fc is null, it emits a single null instead.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class RthAltitudeRangeTransform {
    suspend operator fun invoke(collector: kotlinx.coroutines.flow.FlowCollector<IntRange?>, aircraft: Aircraft?) {
        val rthAltitudeRangeFlow = aircraft?.fc?.rthAltitudeRange ?: flowOf(null)
        // emitAll suspends until the source flow completes.
        collector.emitAll(rthAltitudeRangeFlow)
    }
}

/*
 * Forwards the max altitude range flow from the aircraft's fc to the given collector. If the
 * aircraft or its fc is null, it emits a single null instead.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class MaxAltitudeRangeTransform {
    suspend operator fun invoke(collector: kotlinx.coroutines.flow.FlowCollector<IntRange?>, aircraft: Aircraft?) {
        val maxAltitudeRangeFlow = aircraft?.fc?.maxAltitudeRange ?: flowOf(null)
        // emitAll suspends until the source flow completes.
        collector.emitAll(maxAltitudeRangeFlow)
    }
}

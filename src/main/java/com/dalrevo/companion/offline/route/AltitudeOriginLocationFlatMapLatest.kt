package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.vsm.telemetry.known.LatLon
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf

/** Forwards the aircraft's non-null altitude origin locations, or a single null when there are none. */
internal class AltitudeOriginLocationFlatMapLatest(
    private val collector: FlowCollector<LatLon?>
) : FlowCollector<Aircraft?> {
    /**
     * filterNotNull drops null locations, so downstream gets null only when there is no aircraft
     * or fc.
     */
    override suspend fun emit(value: Aircraft?) =
        collector.emitAll(value?.fc?.altitudeOriginLocationFields?.filterNotNull() ?: flowOf(null))
}

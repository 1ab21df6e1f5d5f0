package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcFlightMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Forwards the rc flight mode flow of the given aircraft, or a single null when there is none.
 */
private class RcFlightModeTransform {
    suspend operator fun invoke(collector: FlowCollector<RcFlightMode?>, vehicle: Aircraft?) {
        // A missing aircraft or flight controller yields one null, so collectors still get a
        // value.
        collector.emitAll(vehicle?.fc?.rcFlightMode ?: flowOf(null))
    }
}

/*
 * Exposes a flow of nullable aircraft as a flow of booleans. Each collection of this flow collects
 * the upstream through AircraftPresenceCollector, so every null becomes false.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.flow.Flow

class AircraftPresenceFlow(private val upstream: Flow<Aircraft?>) : Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(AircraftPresenceCollector(collector))
    }
}

/*
 * Forwards a controller's aircraft stream through ControllerAircraftTransform. transformLatest
 * cancels work for an earlier value once a newer one arrives. Without a controller, it emits a
 * single null.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

suspend fun FlowCollector<Aircraft?>.emitControllerAircraft(
    controller: RemoteController?
) {
    val flow = controller
        ?.aircraft
        ?.transformLatest(ControllerAircraftTransform)
        ?: flowOf(null)
    emitAll(flow)
}

/*
 * Reports, as a Boolean flow, whether the remote controller's current aircraft has horizontal
 * obstacle detectors.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RemoteController

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

suspend fun FlowCollector<Boolean>.emitHorizontalObstacleDetectors(
    controller: RemoteController?
) {
    // transformLatest restarts on each aircraft change, and a null aircraft emits false; a missing
    // controller or aircraft flow emits a single false.
    emitAll(
        controller?.aircraft?.transformLatest { aircraft ->
            emitAll(flowOf(aircraft?.horizontalObstacleDetectors != null))
        } ?: flowOf(false)
    )
}

/*
 * Follows the controller's aircraft flow and forwards each aircraft's uploading state, or emits a
 * single null when the controller or its aircraft flow is null.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.RemoteController
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

internal suspend fun FlowCollector<MissionUploadingState?>.emitControllerUploadingState(
    controller: RemoteController?
) {
    // transformLatest cancels the previous aircraft's state collection when a new aircraft
    // arrives.
    val state = controller
        ?.aircraft
        ?.transformLatest { emitUploadingState(it) }
        ?: flowOf(null)

    emitAll(state)
}

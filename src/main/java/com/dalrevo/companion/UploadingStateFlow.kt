/*
 * Forwards the aircraft's uploading state flow, or one null when the aircraft or flow is missing;
 * emitControllerUploadingState runs this again for each aircraft it receives.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<MissionUploadingState?>.emitUploadingState(aircraft: Aircraft?) {
    val uploadingState = aircraft?.uploadingState ?: return emitAll(flowOf(null))

    return emitAll(uploadingState)
}

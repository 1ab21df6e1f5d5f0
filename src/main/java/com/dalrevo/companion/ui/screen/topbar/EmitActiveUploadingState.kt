/*
 * Forwards an aircraft's mission uploading state flow into the collector.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<MissionUploadingState?>.emitActiveUploadingState(
    aircraft: Aircraft?
) {
    // Suspends until the aircraft's flow completes; with no aircraft, it emits a single null and
    // returns.
    emitAll(aircraft?.uploadingState ?: flowOf(null))
}

/*
 * Emits a single null for uploading-state collectors, matching emitActiveUploadingState's
 * no-aircraft fallback.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.route.MissionUploadingState
import kotlinx.coroutines.flow.FlowCollector

/** Emits a null uploading state. */
internal suspend fun FlowCollector<MissionUploadingState?>.emitNullUploadingState() {
    emit(null)
}

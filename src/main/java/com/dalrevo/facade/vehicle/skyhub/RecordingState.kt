/*
 * Passes the controller's recording-state flow through unchanged.
 */
package com.dalrevo.facade.vehicle.skyhub

import kotlinx.coroutines.flow.Flow

internal suspend fun recordingState(controller: PayloadController): Flow<RecordingStateManager.State> =
    controller.recordingStateManager.state

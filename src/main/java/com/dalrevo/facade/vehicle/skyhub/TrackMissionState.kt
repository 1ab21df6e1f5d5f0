/*
 * Keeps a mission completion tracker in a reference shared across calls, in step with one snapshot
 * of mission ID, upload state and execution state per call. An uploaded mission with an ID creates
 * the tracker. A null ID, while not executing and not uploading, clears it. Callers must pass the
 * same reference on every call.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.route.ExecutorEvent
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.tracking.MissionCompletionTracker

import kotlinx.coroutines.flow.Flow

import kotlin.jvm.internal.Ref

internal suspend fun trackMissionState(
    completionTracker: Ref.ObjectRef<MissionCompletionTracker?>,
    skyhub: Skyhub,
    locations: Flow<Location?>,
    telemetryUpdateFrequency: Int,
    missionId: Int?,
    uploadingState: MissionUploadingState,
    executionState: MissionExecutionState
) {
    when {
        missionId != null && uploadingState is MissionUploadingState.Uploaded -> {
            // The tracker is created only once, so repeated Uploaded snapshots keep the existing
            // tracker and its progress.
            if (completionTracker.element == null) {
                completionTracker.element = skyhub.createMissionCompletedTracker(
                    mission = uploadingState.mission as SkyhubMission,
                    locations,
                    telemetryUpdateFrequency
                )
            }
        }

        missionId == null &&
                executionState is MissionExecutionState.NotExecuting &&
                uploadingState !is MissionUploadingState.Uploading -> {

            val tracker = completionTracker.element
            if (tracker != null) {
                // A tracker that is present but not completed means the mission stopped early, so
                // a device-sourced cancellation event is emitted.
                if (!tracker.isMissionCompleted) {
                    skyhub._events.emit(
                        ExecutorEvent.ExecutionCanceled(
                            msg = Phrase.RouteCanceled.localized,
                            source = ExecutorEvent.Source.Device
                        )
                    )
                }

                // Clearing the reference lets the next uploaded mission get a fresh tracker.
                completionTracker.element = null
            } else {
                Skyhub.log.debug("Received mission ID null, but completion tracker was not initialized.")
            }
        }
    }
}

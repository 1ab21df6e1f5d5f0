package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.skyhub.messaging.AlgorithmStatus

/**
 * Branches are checked in order, so a lost connection reports Unknown even during an active upload
 * attempt.
 */
internal fun uploadingState(
    state: Skyhub.ConnectionState,
    uploadAttempt: Skyhub.UploadAttempt,
    uploadedMission: SkyhubMission?,
    algorithmStatus: AlgorithmStatus?
): MissionUploadingState = when {
    state is Skyhub.ConnectionState.NotConnected -> {
        // When there is no connection to sky-hub we can only guess the uploading status.
        MissionUploadingState.Unknown
    }

    // While an attempt is active, its own state wins over any status sky-hub reports.
    uploadAttempt is Skyhub.UploadAttempt.Active -> {
        uploadAttempt.state
    }

    // Uploading is finished, so we take the status received from sky-hub to determine
    // the state.

    algorithmStatus == null -> {
        when (uploadAttempt) {
            is Skyhub.UploadAttempt.Finished -> {
                // We don't know for sure what happened with the uploaded mission, but we are
                // pretty sure it's not in the memory of sky-hub, so we assume the state
                // is not uploaded.
                //
                // We don't care here why uploading finished - successfully or not
                MissionUploadingState.NotUploaded
            }
            else -> {
                // No upload has finished yet and we haven't received a status from
                // sky-hub, so the state can't be determined.
                MissionUploadingState.Unknown
            }
        }
    }

    // Configured or Activate alone is not enough. Without a recorded uploaded mission, the state
    // falls through to NotUploaded.
    uploadedMission != null &&
        (algorithmStatus == AlgorithmStatus.Configured || algorithmStatus == AlgorithmStatus.Activate) -> {
        // Since the status is configured or active, which means absence of important
        // issues, we can say that the route is currently uploaded.
        MissionUploadingState.Uploaded(uploadedMission, uploadedMission.id)
    }

    else -> {
        // Covers every other algorithm status, and a good status with no uploaded mission.
        MissionUploadingState.NotUploaded
    }
}

/*
 * Models the phases of a mission upload: unknown, not uploaded, uploading (awaiting confirmation
 * or reporting progress) and uploaded with an id.
 */
package com.dalrevo.facade.vehicle.route

sealed class MissionUploadingState {

    data object Unknown : MissionUploadingState()

    data object NotUploaded : MissionUploadingState()

    /**
     * Both uploading substates carry the mission being sent.
     */
    sealed class Uploading(val mission: AircraftMission) : MissionUploadingState() {
        class WaitingForConfirmation(mission: AircraftMission) : Uploading(mission)
        class InProgress(
            mission: AircraftMission,
            val progress: Float
        ) : Uploading(mission)
    }

    data class Uploaded(
        val mission: AircraftMission,
        val missionId: Int
    ) : MissionUploadingState()

    companion object
}

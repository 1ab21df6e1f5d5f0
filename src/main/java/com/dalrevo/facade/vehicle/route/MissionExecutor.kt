package com.dalrevo.facade.vehicle.route

import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.Capability
import com.dalrevo.facade.vehicle.route.validation.ValidationErrorType
import com.dalrevo.facade.vehicle.route.validation.Validator

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import ucs.vsm.sdk.commands.UploadResult

/**
 * Aircraft mission executor interface.
 */
interface MissionExecutor {
    /**
     * All registered capabilities of the executor.
     * @property capabilities Set of all registered capabilities
     * @see Capability
     */
    val capabilities: Set<Capability>

    /**
     * Mission uploading state.
     * @property uploadingState Flow of uploading states
     */
    val uploadingState: StateFlow<MissionUploadingState>

    /**
     * Executor events.
     * @property events Shared flow of ExecutorEvents to broadcast to subscribers
     */
    val events: SharedFlow<ExecutorEvent>

    /**
     * Execution state.
     * @property executionState State of mission that being executed
     */
    val executionState: StateFlow<MissionExecutionState>

    /**
     * Upload flight mission.
     * @param mission An [AircraftMission] to be uploaded.
     * @param takeoffLocation Location to start the mission from.
     * @return Result of the upload.
     */
    suspend fun upload(mission: AircraftMission, takeoffLocation: Location): UploadResult

    /**
     * Start executing uploaded mission.
     */
    suspend fun start()

    /**
     * Pause executing mission.
     */
    suspend fun pause()

    /**
     * Resume paused mission.
     */
    suspend fun resume()

    /**
     * Cancel executing mission
     */
    suspend fun cancel()

    /**
     * Clears the executor's state
     */
    suspend fun clear()

    /**
     * Validates whether the execution of this mission will succeed.
     *
     * @param mission An [AircraftMission] to be validated.
     * @param validators A list of [Validator] objects.
     * @return A list of [ValidationErrorType]. It will be empty if there is no error.
     */
    suspend fun validate(
        mission: AircraftMission,
        validators: List<Validator>
    ): List<ValidationErrorType>
}

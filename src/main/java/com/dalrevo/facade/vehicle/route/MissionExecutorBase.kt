/*
 * Tracks the upload state of an aircraft mission in a StateFlow and stores the uploaded mission
 * and its id in AircraftState so they can be restored later. Construction seeds the state from
 * storage through restoreState. Subclasses supply doUpload and doCancel. When a subclass calls
 * onInitialized, two collectors start on the shared scope: one resets the state when execution
 * ends, and the other saves or deletes the stored keys as upload and execution state change. close
 * cancels that scope and then runs onClose.
 */
package com.dalrevo.facade.vehicle.route

import com.selsadex.kotlin.logErrors
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.skyhub.SkyhubMission
import com.dalrevo.persist_state.AircraftState
import com.dalrevo.persist_state.AircraftStateIntDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import org.slf4j.LoggerFactory
import ucs.vsm.sdk.commands.UploadResult

internal abstract class MissionExecutorBase<T : AircraftMission>(
    private val aircraftState: AircraftState,
) : MissionExecutor, AutoCloseable {
    /**
     * SupervisorJob keeps a failure in one launched collector from cancelling the other
     * collectors.
     */
    protected val coroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())
    private var aircraftMissionId by AircraftStateIntDelegate(aircraftState, "aircraft_mission_id", null)
    private var activeMissionId by AircraftStateIntDelegate(aircraftState, "active_mission_id", null)
    protected open fun onClose() {}

    /**
     * This class never calls this itself, so the stored keys are only maintained once a subclass
     * invokes it.
     */
    protected fun onInitialized() {
        coroutineScope.launch {
            events.filter { it is ExecutorEvent.ExecutionCanceled || it is ExecutorEvent.ExecutionCompleted }
                .collect {
                    logger.debug("Clearing mission due to event: {}", it)
                    // Setting NotUploaded sends the combine collector below into its NotUploaded
                    // branch, which deletes the stored keys.
                    _uploadingState.value = MissionUploadingState.NotUploaded
                }
        }
        coroutineScope.launch {
            combine(_uploadingState, executionState) { uploadState, execState ->
                when (uploadState) {
                    is MissionUploadingState.Uploaded -> {
                        // The mission id is remembered once execution starts from the first waypoint.
                        when (execState) {
                            is MissionExecutionState.Executing.WaypointMission -> {
                                // The id is saved only at index 0, so it is written once when the
                                // mission starts and not on every later waypoint.
                                if (execState.currentCommandIndex == 0) {
                                    saveActiveMissionId(execState.missionId)
                                }
                            }
                            is MissionExecutionState.Executing.Resuming -> {
                                // A resume aimed at waypoint 0 counts as a fresh start and records
                                // the id the same way.
                                if (execState.targetWaypointIndex == 0) {
                                    saveActiveMissionId(execState.missionId)
                                }
                            }
                            // The mission stays uploaded, but once it is no longer executing there
                            // is no active mission to remember.
                            MissionExecutionState.NotExecuting -> {
                                aircraftState.delete("active_mission_id")
                            }
                            is MissionExecutionState.Paused,
                            MissionExecutionState.Executing.UnknownMission,
                                -> {
                                // no-op
                            }
                            MissionExecutionState.Unknown -> {
                                // no-op
                            }
                        }
                    }
                    MissionUploadingState.NotUploaded -> {
                        // The three deletions run only when a stored mission id exists, which
                        // skips work when nothing was persisted.
                        if (aircraftMissionId != null) {
                            aircraftState.delete("active_mission_id")
                            aircraftState.delete("aircraft_mission")
                            aircraftState.delete("aircraft_mission_id")
                        }
                    }
                    is MissionUploadingState.Uploading -> {
                        // no-op
                    }
                    MissionUploadingState.Unknown -> {
                        // no-op
                    }
                }
            }.collect()
        }
    }

    private fun saveActiveMissionId(id: Int) {
        activeMissionId = id
        logger.debug("Active mission id '{}' has been saved.", id)
    }

    /**
     * This is declared after the delegates because restoreState reads aircraftMissionId during
     * initialization, and properties initialize in declaration order.
     */
    private val _uploadingState = MutableStateFlow(restoreState())
    override val uploadingState: StateFlow<MissionUploadingState> = _uploadingState.asStateFlow()

    /**
     * No id or no readable mission yields NotUploaded. A SkyhubMission throws, and because this
     * runs in a property initializer, construction fails.
     */
    private fun restoreState(): MissionUploadingState {
        logger.debug("Restoring mission uploading state.")
        val id = aircraftMissionId
        if (id == null) {
            logger.atDebug()
                .addKeyValue("aircraft_mission_id", aircraftMissionId)
                .log("No mission to restore.")
            return MissionUploadingState.NotUploaded
        }
        val mission = aircraftState.readMission("aircraft_mission")
        if (mission == null) {
            logger.atWarn()
                .addKeyValue("aircraft_mission_id", id)
                .log("Failed to restore mission.")
            return MissionUploadingState.NotUploaded
        }
        if (mission is SkyhubMission) {
            logger.debug("Not restoring mission for Skyhub in Aircraft mission executor.")
            throw IllegalStateException("Skyhub mission is not supported for aircraft.")
        }
        logger.atDebug()
            .addKeyValue("aircraft_mission_id", id)
            .log("Restored mission.")
        return MissionUploadingState.Uploaded(mission, id)
    }

    /**
     * The id is written before the mission. If the mission write fails, restoreState finds an id
     * without a mission and returns NotUploaded.
     */
    private suspend fun saveMissionData(mission: AircraftMission, missionId: Int) =
        withContext(Dispatchers.IO) {
            aircraftMissionId = missionId
            logger.debug("Mission id '$missionId' has been saved.")
            aircraftState.writeMission("aircraft_mission", mission)
            logger.debug("Mission with id '$missionId' has been saved.")
        }

    protected abstract suspend fun doUpload(
        mission: T,
        takeoffLocation: Location,
        onProgress: (Float) -> Unit,
    ): MissionUploadResult

    override suspend fun upload(mission: AircraftMission, takeoffLocation: Location): UploadResult {
        // compareAndSet makes concurrent calls exclusive. If two callers read the same prevState,
        // only one swaps in InProgress and the other throws.
        val prevState = _uploadingState.value
        if (prevState is MissionUploadingState.Uploading ||
            !_uploadingState.compareAndSet(prevState, MissionUploadingState.Uploading.InProgress(mission, 0f))
        ) {
            throw IllegalStateException("Already uploading a mission.")
        }
        return try {
            // The progress callback republishes InProgress with each fraction that doUpload
            // reports.
            val (__internalMission, uploadResult) = doUpload(mission as T, takeoffLocation) {
                _uploadingState.value = MissionUploadingState.Uploading.InProgress(mission, it)
            }
            // The state holds the mission returned by doUpload, paired with the id of the mission
            // that was passed in.
            _uploadingState.value = MissionUploadingState.Uploaded(__internalMission, mission.id)
            saveMissionData(mission, mission.id)
            uploadResult
        } catch (e: Throwable) {
            // Any failure, including cancellation or a failed save after Uploaded was published,
            // restores the previous state. For example, an earlier Uploaded mission remains
            // current.
            _uploadingState.value = prevState
            throw e
        }
    }

    override suspend fun clear() {
        val prevState = uploadingState.value
        // clear requires an uploaded mission. Errors from cancel are logged and swallowed, so the
        // state is still reset.
        if (prevState !is MissionUploadingState.Uploaded) {
            throw IllegalStateException("Mission is not uploaded.")
        }
        try {
            cancel()
        } catch (e: Throwable) {
            logger.warn("Tried to stop mission, when cancelling it. Received error.", e)
        }
        _uploadingState.value = MissionUploadingState.NotUploaded
    }

    abstract suspend fun doCancel()

    /**
     * The state resets only if doCancel returns normally; if it throws, the upload state is left
     * unchanged.
     */
    override suspend fun cancel() {
        doCancel()
        _uploadingState.value = MissionUploadingState.NotUploaded
    }

    override fun close() {
        coroutineScope.cancel()
        onClose()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(MissionExecutorBase::class.java)
    }

    /**
     * Pairs the mission as the subclass prepared it with the upload result, so upload can publish
     * the former and return the latter.
     */
    data class MissionUploadResult(
        val mission: AircraftMission,
        val uploadResult: UploadResult,
    )
}

package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.AlgorithmStatus
import com.dalrevo.skyhub.messaging.MissionState
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.PauseMissionMsg
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.StartMissionMsg
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * The skyhub's grasshopper mission: commands go out as the Grasshopper variants, and both states
 * come from the grasshopper status messages of the current payload controller.
 */
class GrasshopperAlgorithm(private val controller: Flow<PayloadController?>) : TargetAlgorithm {

    private val statuses = controller
        .filterNotNull()
        .flatMapLatest { it.incomingMessages }
        .map { it.body }
        .filterIsInstance<SkyhubMessageBody.DataMessageBody.GrasshopperStatus>()

    override val algorithmState: Flow<AlgorithmStatus> = statuses.map { it.status }.distinctUntilChanged()

    override val missionState: Flow<MissionState> = statuses.map { it.missionState }.distinctUntilChanged()

    override suspend fun start() = connected().start(StartMissionMsg.Grasshopper())

    override suspend fun pause() = connected().pause(PauseMissionMsg.Grasshopper())

    /**
     * The skyhub has no resume command: starting a paused mission resumes it.
     */
    override suspend fun resume() = connected().start(StartMissionMsg.Grasshopper())

    override suspend fun clear() = connected().clear()

    private suspend fun connected(): PayloadController =
        controller.first() ?: throw IllegalStateException("Skyhub is not connected.")
}

/*
 * Declares an algorithm controlled through suspending start, pause, resume and clear calls, with
 * flows that report its status and mission state.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.AlgorithmStatus
import com.dalrevo.skyhub.messaging.MissionState
import kotlinx.coroutines.flow.Flow

interface TargetAlgorithm {
    suspend fun start()
    val algorithmState: Flow<AlgorithmStatus>
    val missionState: Flow<MissionState>
    suspend fun pause()
    suspend fun resume()
    suspend fun clear()
}

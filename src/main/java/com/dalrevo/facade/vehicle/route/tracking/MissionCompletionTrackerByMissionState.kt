/*
 * Watches a flow of mission states on a background scope and sets a one-way completion flag when a
 * Completed state arrives, while a second coroutine logs every state; close cancels both
 * coroutines.
 */
package com.dalrevo.facade.vehicle.route.tracking

import com.selsadex.kotlin.logErrors
import com.dalrevo.skyhub.messaging.MissionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.slf4j.LoggerFactory

class MissionCompletionTrackerByMissionState(val flow: Flow<MissionState>) : MissionCompletionTracker, AutoCloseable {

    companion object {
        private val log = LoggerFactory.getLogger(MissionCompletionTrackerByMissionState::class.java)
    }

    /**
     * Volatile so threads polling the flag see the write made on the Default dispatcher.
     */
    @Volatile
    override var isMissionCompleted: Boolean = false
        private set

    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    init {
        coroutineScope.launch {
            // first suspends until Completed arrives; if the flow ends without one it throws, and
            // the flag stays false.
            flow.first { missionState -> missionState == MissionState.Completed }
            isMissionCompleted = true
        }
        coroutineScope.launch {
            flow.collect { missionState ->
                log.debug("Mission state: $missionState")
            }
        }
    }

    override fun close() {
        coroutineScope.cancel()
    }
}

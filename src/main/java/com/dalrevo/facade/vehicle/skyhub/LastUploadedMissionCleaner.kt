/*
 * Clears the skyhub's last uploaded mission container on every event it receives, whatever the
 * event's contents.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.facade.vehicle.route.ExecutorEvent

import kotlinx.coroutines.flow.FlowCollector

class LastUploadedMissionCleaner(private val skyhub: Skyhub) : FlowCollector<ExecutorEvent> {
    override suspend fun emit(value: ExecutorEvent) {
        skyhub.lastUploadedMissionContainer.clean()
    }
}

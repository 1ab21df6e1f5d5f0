package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.RemoteController

import kotlinx.coroutines.flow.FlowCollector

// Emits whether the remote controller has an aircraft connected.
class UpwardDistanceMapCollector<T: RemoteController?>(
    private val collector: FlowCollector<Boolean?>
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null controller counts as no aircraft, so this emits false, never null.
        collector.emit(value?.aircraft != null)
    }
}

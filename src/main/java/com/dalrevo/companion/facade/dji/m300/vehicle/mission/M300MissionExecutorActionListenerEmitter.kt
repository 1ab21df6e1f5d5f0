/*
 * Sends a single null into the given collector and then returns; no other value is ever emitted.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import kotlinx.coroutines.flow.FlowCollector

private class M300MissionExecutorActionListenerEmitter {
    suspend fun emitTo(collector: FlowCollector<Int?>) {
        collector.emit(null)
    }
}

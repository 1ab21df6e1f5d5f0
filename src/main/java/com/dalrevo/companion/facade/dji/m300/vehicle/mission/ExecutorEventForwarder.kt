/*
 * Re-emits each executor event into a MutableSharedFlow. Emit may suspend, depending on that
 * shared flow's buffer and its subscribers.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.mission

import com.dalrevo.facade.vehicle.route.ExecutorEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

internal class ExecutorEventForwarder(
    private val flow: MutableSharedFlow<ExecutorEvent>,
) : FlowCollector<ExecutorEvent> {
    override suspend fun emit(value: ExecutorEvent) {
        flow.emit(value)
    }
}

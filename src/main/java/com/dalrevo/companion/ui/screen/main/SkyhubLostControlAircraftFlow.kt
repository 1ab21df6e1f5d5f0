/*
 * Turns a stream of possibly null remote controllers into a Boolean stream that is false when the
 * controller or its aircraft is null.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits whether the current remote controller has an aircraft attached. */
internal class SkyhubLostControlAircraftFlow(
    private val source: Flow<RemoteController?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts its own collection of source and emits once per upstream value, with
        // repeated values passed through.
        source.collect { remoteController ->
            collector.emit(remoteController?.aircraft != null)
        }
    }
}

/*
 * Adapts a stream of nullable remote controllers into Booleans that are true only when a
 * controller is present and reports an aircraft.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.FlowCollector

class HorizontalDistanceAircraftCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<RemoteController?> {
    override suspend fun emit(value: RemoteController?) {
        collector.emit(value?.aircraft != null)
    }
}

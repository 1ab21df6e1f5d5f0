/*
 * Adapts a stream of remote controllers into a stream of booleans for a downstream collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.FlowCollector

class DownwardDistanceMapCollector(
        private val collector: FlowCollector<Boolean>
    ) : FlowCollector<RemoteController?> {

        override suspend fun emit(value: RemoteController?) {
            // This emits true only when a controller is present and has an aircraft; a null
            // controller gives false.
            collector.emit(value?.aircraft != null)
        }
    }

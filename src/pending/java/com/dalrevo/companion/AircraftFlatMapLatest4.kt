/*
 * Emits the controller's aircraft flow through AircraftTransform42 via transformLatest, which
 * cancels work on older values; without a controller or an aircraft flow, it emits one null.
 */
package com.dalrevo.companion

import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

class AircraftFlatMapLatest4 {

    suspend operator fun invoke(collector: FlowCollector<Any?>, it: RemoteController?) {
        collector.emitAll(it?.aircraft?.transformLatest(AircraftTransform42()) ?: flowOf(null))
    }
}

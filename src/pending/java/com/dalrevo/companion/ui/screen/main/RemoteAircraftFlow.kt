/*
 * Turns each remote controller into its aircraft flow. With no controller, emits a single null so
 * collectors see that no aircraft is present.
 */
package com.dalrevo.companion.ui.screen.main

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RemoteController

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class RemoteAircraftFlow: suspend
FlowCollector<Aircraft?>.(RemoteController?) -> kotlin.Unit {

    override suspend fun invoke(
        collector: FlowCollector<Aircraft?>,
        remoteController: RemoteController?
    ) {
        collector.emitAll(remoteController?.aircraft ?: flowOf(null))
    }
}

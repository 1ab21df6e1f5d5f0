/*
 * Forwards the aircraft flow of the given remote controller into the calling collector.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun FlowCollector<Aircraft?>.emitAircraftStates(
    controller: RemoteController?
) {
    // A null controller falls back to an empty flow, so nothing is emitted and the call returns at
    // once.
    return (controller?.aircraft ?: emptyFlow())
        .let { emitAll(it) }
}

/*
 * Forwards the skyhub connection-state flow of the given aircraft into the calling collector.
 */
package com.dalrevo.companion.widgets

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.skyhub.Skyhub
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun FlowCollector<Skyhub.ConnectionState>.emitSkyhubStates(
    aircraft: Aircraft?
) {
    // If the aircraft or its skyhub is null, the empty flow is used, so nothing is emitted and the
    // call returns at once.
    return (aircraft?.skyhub?.connectionState ?: emptyFlow())
        .let { emitAll(it) }
}

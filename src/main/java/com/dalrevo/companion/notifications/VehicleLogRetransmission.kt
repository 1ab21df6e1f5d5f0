/*
 * Relays vehicle log entries of the current aircraft through NotifyOperatorFlow and
 * SkyhubFilteredFlow into VehicleLogNotifier.
 */
package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import org.koin.java.KoinJavaComponent

internal suspend fun vehicleLogRetransmission() {
    val rcLink: RcLink = KoinJavaComponent.get(RcLink::class.java)

    // transformLatest cancels the previous aircraft's log collection on each new value; a null
    // aircraft emits a single null, which filterNotNull removes.
    rcLink.listenAircraft()
        .transformLatest { aircraft -> emitAll(aircraft?.vehicleLog ?: flowOf(null)) }
        .filterNotNull()
        .let(::NotifyOperatorFlow)
        .let(::SkyhubFilteredFlow)
        .collect(VehicleLogNotifier)
}

package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.RcLink
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import org.koin.java.KoinJavaComponent

internal suspend fun startVehicleLogRetransmission() {
    // Resolved from Koin on each call, which fails if no RcLink is registered.
    val rcLink: RcLink = KoinJavaComponent.get(RcLink::class.java)

    rcLink.rc
        .transformLatest { rc -> emitAll(rc?.vehicleLog ?: flowOf(null)) }
        .filterNotNull()
        .vehicleLogEventFilter1()
        .vehicleLogEventFilter2()
        .collect(VehicleLogCollector4)
}

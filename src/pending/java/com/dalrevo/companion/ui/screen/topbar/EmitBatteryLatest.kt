package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.Battery
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

/**
 * Emits the latest battery current for the aircraft.
 *
 * @param aircraft The aircraft, or null if there is none.
 * @param battery The battery subsystem to observe.
 */
internal suspend fun FlowCollector<Int?>.emitBatteryLatest(aircraft: Aircraft?, battery: Battery) {
    // With no aircraft, a single null is emitted. transformLatest cancels the emission still
    // running for an older current when a newer one arrives.
    val flow = aircraft?.flow?.filterBatteryTelemetry(battery)
        ?.mapBatteryTelemetry()
        ?.mapBatteryCurrent()
        ?.transformLatest { emitBatteryValue(it) }
        ?: flow { emitBatteryCurrentNull() }
    // Suspends until the chosen flow completes.
    emitAll(flow)
}

/*
 * Emits a battery temperature stream into the receiving collector. It uses the aircraft's filtered
 * telemetry when available, otherwise it falls back to batteryTemperatureFlow.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun FlowCollector<Any?>.emitBatteryTemperature(
    aircraft: Aircraft?,
    battery: Battery
) {
    // When aircraft or its flow is null, the chain yields null and the fallback is chosen.
    // Otherwise, transformLatest cancels a running batteryTemperatureLatest once a newer value
    // arrives.
    val flow = aircraft?.flow
        ?.let { telemetry ->
            // Passes on only the telemetry values of the battery temperature field
            object : Flow<TelemetryValue<*>> {
                override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
                    telemetry.collect(BatteryTemperatureFilterCollector(collector, battery))
                }
            }
        }
        ?.batteryTemperatureMap()
        ?.transformLatest { batteryTemperatureLatest(it) }
        ?: batteryTemperatureFlow()
    // emitAll suspends until the chosen flow completes.
    emitAll(flow)
}

/*
 * Emits battery voltage into the receiving collector: the aircraft's telemetry is filtered,
 * unwrapped and expanded per reading through batteryVoltageEmitter, and with no aircraft or no
 * flow, batteryVoltageFallback is emitted instead.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.subsystems.Battery
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

suspend fun FlowCollector<Float>.batteryVoltageFlow(
    aircraft: Aircraft?,
    battery: Battery
) {
    val voltageFlow = aircraft
        ?.flow
        ?.let {
            BatteryVoltageMapFlow(BatteryVoltageFilterFlow(it, battery))
                .flatMapLatest {
                    flow(batteryVoltageEmitter(it))
                }
        }
        ?: flow(batteryVoltageFallback())

    emitAll(voltageFlow)
}

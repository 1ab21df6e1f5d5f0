package com.dalrevo.companion.notifications

import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * On [collect] passes on only the telemetry values of the flight controller's
 * low battery level threshold field.
 */
private class BatteryTelemetryFlow(
    private val upstream: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        upstream.collect {
            // The cast runs for every value and throws ClassCastException if the subsystem is not
            // a FlightController. Values of all other fields are dropped.
            if (it.field == (subsystem as FlightController).lowBatteryLevelThresholdReachedField) {
                collector.emit(it)
            }
        }
    }
}

/*
 * Unwraps each element as a telemetry value and forwards its inner payload as a nullable Float, so
 * a null payload passes on as null.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

// map to Float type
class BatteryVoltageMapCollector<T>(
    private val collector: FlowCollector<Float?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as TelemetryValue<*>).value as Float?)
    }
}

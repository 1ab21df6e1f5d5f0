/*
 * Unwraps each telemetry value's payload and forwards it as a Float; a null or non-Float payload
 * makes the cast throw.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class BatteryCapacityMapCollector<T>(
    private val collector: FlowCollector<Float>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit((value as TelemetryValue<*>).value as Float)
    }
}

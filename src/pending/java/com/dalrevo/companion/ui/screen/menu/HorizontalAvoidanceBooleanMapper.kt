/*
 * Forwards the payload of each telemetry value as a Boolean; a value that is not a BooleanValue
 * throws ClassCastException during collection.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class HorizontalAvoidanceBooleanMapper(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        collector.emit((value as TelemetryValue.BooleanValue).value)
    }
}

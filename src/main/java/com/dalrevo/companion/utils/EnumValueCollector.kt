/*
 * Forwards the enum payload of each telemetry value to a wrapped collector.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class EnumValueCollector(
    private val collector: FlowCollector<Enum<*>?>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Input must be an EnumValue, and a payload that is not an Enum is forwarded as null.
        collector.emit((value as TelemetryValue.EnumValue<*>).value as? Enum<*>)
    }
}

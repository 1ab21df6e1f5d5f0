/*
 * Forwards each telemetry value's enum payload to a wrapped collector of nullable enums.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class ListenEnumValueCollector(
    private val collector: FlowCollector<Enum<*>?>
): FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Any input that is not an EnumValue throws; a payload that is not an Enum is forwarded as
        // null.
        collector.emit(
            (value as TelemetryValue.EnumValue<*>).value as? Enum<*>
        )
    }
}

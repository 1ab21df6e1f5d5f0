/*
 * Unwraps integer telemetry values and forwards their raw Int downstream.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class IntListenMapCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not an IntegerValue makes this cast throw ClassCastException, which
        // propagates out of collect.
        collector.emit((value as TelemetryValue.IntegerValue).value)
    }
}

/*
 * Forwards the boolean payload of each telemetry value downstream.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class RthBooleanCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not a BooleanValue makes this cast throw, which ends collection.
        collector.emit((value as TelemetryValue.BooleanValue).value)
    }
}

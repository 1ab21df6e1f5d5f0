/*
 * Forwards each telemetry value's Boolean payload to the wrapped collector.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class BooleanValueCollector(
    private val collector: FlowCollector<Boolean?>,
) : FlowCollector<TelemetryValue<*>> {
    /**
     * Any value other than a BooleanValue throws ClassCastException here.
     */
    override suspend fun emit(value: TelemetryValue<*>) =
        collector.emit((value as TelemetryValue.BooleanValue).value)
}

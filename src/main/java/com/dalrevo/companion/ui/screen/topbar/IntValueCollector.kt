/*
 * Forwards each telemetry value's Int payload to the wrapped collector.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class IntValueCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<TelemetryValue<*>> {
    /**
     * Any value other than an IntegerValue throws ClassCastException here.
     */
    override suspend fun emit(value: TelemetryValue<*>) =
        collector.emit((value as TelemetryValue.IntegerValue).value)
}

/*
 * Unwraps telemetry values into plain strings for a downstream string collector. Any value that is
 * not a StringValue, including null, makes the cast throw ClassCastException or
 * NullPointerException.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class StringValueCollector(private val collector: FlowCollector<String>) :
    FlowCollector<TelemetryValue<*>?> {
    override suspend fun emit(value: TelemetryValue<*>?) {
        collector.emit((value as TelemetryValue.StringValue).value)
    }
}

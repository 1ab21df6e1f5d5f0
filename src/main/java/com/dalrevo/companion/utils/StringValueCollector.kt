/*
 * Unwraps each incoming telemetry value as a string value and emits its string payload.
 */
package com.dalrevo.companion.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

internal class StringValueCollector(
    private val collector: FlowCollector<String?>
): FlowCollector<TelemetryValue<*>?> {
    override suspend fun emit(value: TelemetryValue<*>?) {
        // A null or non-string input makes this cast throw.
        collector.emit((value as TelemetryValue.StringValue).value)
    }
}

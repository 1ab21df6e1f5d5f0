/*
 * Unwraps each incoming telemetry value, which must be a StringValue, and forwards its inner value
 * to the wrapped collector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.FlowCollector

class StringValueCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<TelemetryValue<*>> {
    override suspend fun emit(value: TelemetryValue<*>) {
        // Any value that is not a StringValue makes this cast throw ClassCastException, which ends
        // the collection.
        val value = when (val field = value as TelemetryValue.StringValue) {
            else -> field.value
        }
        collector.emit(value as T)
    }
}

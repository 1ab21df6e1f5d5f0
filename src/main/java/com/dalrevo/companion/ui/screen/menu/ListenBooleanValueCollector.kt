/*
 * Unwraps telemetry values into plain nullable booleans and forwards each one to the wrapped
 * collector in arrival order.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class ListenBooleanValueCollector(
        private val collector: FlowCollector<Boolean?>
    ) :
        FlowCollector<TelemetryValue<*>> {
        override suspend fun emit(value: TelemetryValue<*>) {
            // The cast throws ClassCastException for any value that is not a BooleanValue, and
            // that ends the collection.
            val value = (value as TelemetryValue.BooleanValue).value
            collector.emit(value)
        }
    }

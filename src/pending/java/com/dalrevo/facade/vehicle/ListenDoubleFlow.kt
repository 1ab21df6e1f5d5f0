/*
 * Presents a telemetry flow as plain doubles by wrapping each downstream collector in
 * ListenDoubleCollector.
 */
package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) {
        // An upstream value that is not a double ends collection with the cast exception.
        flow.collect(
            ListenDoubleCollector(collector)
        )
    }
}

// Emits a single null into the double collector.
val emitNullDouble: suspend FlowCollector<Double?>.() -> Unit = {
    emit(null)
}

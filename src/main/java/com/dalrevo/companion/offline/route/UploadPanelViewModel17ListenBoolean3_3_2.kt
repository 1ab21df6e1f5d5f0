/*
 * Collector that unwraps each telemetry value into its Boolean and passes it downstream.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class UploadPanelViewModel17ListenBoolean3_3_2<T>(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<TelemetryValue<*>> {

    override suspend fun emit(value: TelemetryValue<*>) {
        // Each incoming value must be a BooleanValue for this cast.
        val booleanValue = value as TelemetryValue.BooleanValue
        collector.emit(booleanValue.value)
    }
}

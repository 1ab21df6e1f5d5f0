/*
 * Turns a telemetry flow into a flow of plain floats. Each collect call runs the upstream through
 * a new unwrapping collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryLambda10Flow3(
    private val telemetryFlow: Flow<TelemetryValue<*>>
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        telemetryFlow.collect(
            BatteryLambda10Flow3Collector(collector)
        )
    }
}

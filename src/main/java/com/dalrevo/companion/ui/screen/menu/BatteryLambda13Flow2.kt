/*
 * Wraps a telemetry flow so that collecting it yields only the critical battery threshold values.
 * Each collect call starts its own upstream collection through a new filtering collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryLambda13Flow2(
    private val telemetryFlow: Flow<TelemetryValue<*>>,
    private val fc: Subsystem,
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        telemetryFlow.collect(
            BatteryLambda13Flow2Collector(
                collector,
                fc
            )
        )
    }
}

/*
 * Maps a telemetry flow to Floats: each collect subscribes upstream once through a
 * BatteryTemperatureMapCollector, which needs every payload to be a non-null Float.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryTemperatureMapFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(BatteryTemperatureMapCollector(collector))
    }
}

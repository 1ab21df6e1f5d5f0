/*
 * Turns a telemetry flow into a flow of Float payloads by collecting it through
 * LowBatterySliderFloatCollector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LowBatterySliderFloatFlow(
    private val flow: Flow<TelemetryValue<*>>,
) : Flow<Float> {

    override suspend fun collect(collector: FlowCollector<Float>) {
        // Every upstream value must be a FloatValue, or collection fails with ClassCastException.
        flow.collect(LowBatterySliderFloatCollector(collector))
    }
}

/*
 * Wraps a telemetry flow so that only values of the low-battery threshold field reach the
 * collector, by filtering through LowBatterySliderFilteredCollector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LowBatterySliderFilteredFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val fc: Subsystem,
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collect call builds its own filtering collector, so separate collections share no
        // state.
        flow.collect(LowBatterySliderFilteredCollector(collector, fc))
    }
}

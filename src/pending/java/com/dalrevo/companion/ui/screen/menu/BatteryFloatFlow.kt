/*
 * Adapts a nullable telemetry flow into a Float? flow by collecting upstream through a
 * BatteryFloatCollector wrapped around each downstream collector.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatteryFloatFlow(
    private val upstream: Flow<TelemetryValue<*>?>
) : Flow<Float?> {

    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect(BatteryFloatCollector(collector))
    }
}

/*
 * Each collect feeds the upstream flow through the map collector, so callers receive nullable
 * Float voltages instead of telemetry values.
 */
package com.dalrevo.companion.ui.screen.topbar

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// map to Float type
class BatteryVoltageMapFlow<T>(
    private val flow: Flow<T>
) : Flow<Float?> {

    override suspend fun collect(collector: FlowCollector<Float?>) {
        flow.collect(BatteryVoltageMapCollector(collector))
    }
}

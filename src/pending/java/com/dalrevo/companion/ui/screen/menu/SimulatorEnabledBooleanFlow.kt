/*
 * A cold flow adapter that wraps the downstream collector, so upstream values are unwrapped one by
 * one.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Map telemetry values to boolean */
class SimulatorEnabledBooleanFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Boolean> {
    /**
     * Each collect call collects the wrapped flow again with a new unwrapping collector.
     */
    override suspend fun collect(collector: FlowCollector<in Boolean>) =
        flow.collect(SimulatorEnabledBooleanCollector(collector))
}

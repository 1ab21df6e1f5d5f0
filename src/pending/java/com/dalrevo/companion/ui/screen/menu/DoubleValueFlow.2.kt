/*
 * Exposes an upstream telemetry flow as a Flow of Double, unwrapping each value through
 * DoubleValueCollector on every collect.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DoubleValueFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        upstream.collect(DoubleValueCollector(collector))
    }
}

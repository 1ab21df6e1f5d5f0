/*
 * Presents a telemetry flow narrowed to longitude values: collecting it collects the source
 * through LongitudeValueCollector, which drops all other fields.
 */
package com.dalrevo.companion.ui.screen.common

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LongitudeValueFlow(
    private val source: Flow<TelemetryValue<*>>,
    private val fc: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        // Each collection builds a new filter around the caller's collector.
        source.collect(
            LongitudeValueCollector(collector, fc)
        )
    }
}

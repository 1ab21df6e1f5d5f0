/*
 * Turns a telemetry flow into a flow of doubles by collecting the source through an
 * UpwardDistanceDoubleMapper on each collect.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UpwardDistanceDoubleFlow(
    private val source: Flow<TelemetryValue<*>>,
) : Flow<Double> {

    override suspend fun collect(collector: FlowCollector<Double>) =
        source.collect(UpwardDistanceDoubleMapper(collector))
}

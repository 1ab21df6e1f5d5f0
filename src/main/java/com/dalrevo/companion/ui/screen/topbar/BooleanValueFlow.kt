/*
 * Presents a telemetry flow as a Boolean? flow by collecting it through a fresh
 * BooleanValueCollector on every collect call.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanValueFlow(
    private val flow: Flow<TelemetryValue<*>>,
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        flow.collect(BooleanValueCollector(collector))
}

/*
 * Presents a telemetry flow as an Int? flow by collecting it through a fresh IntValueCollector on
 * every collect call.
 */
package com.dalrevo.companion.ui.screen.topbar

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntValueFlow(
    private val flow: Flow<TelemetryValue<*>>,
) : Flow<Int?>{
    override suspend fun collect(collector: FlowCollector<Int?>) =
        flow.collect(IntValueCollector(collector))
}

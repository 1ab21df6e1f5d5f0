/*
 * Presents a telemetry flow as a nullable-Boolean flow; each collection collects the source anew
 * through UpwardDistanceBooleanValueCollector, which unwraps every value.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class UpwardDistanceBooleanFlow(
    private val flow: Flow<TelemetryValue<*>>
) : Flow<Boolean?> {

    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        flow.collect(UpwardDistanceBooleanValueCollector(collector))
    }
}

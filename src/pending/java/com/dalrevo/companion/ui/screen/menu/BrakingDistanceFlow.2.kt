/*
 * Narrows a telemetry stream to braking-distance values: each collect runs the source once through
 * a new BrakingDistanceCollector bound to fc, so values for other fields never reach the caller.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BrakingDistanceFlow(
    private val flow: Flow<TelemetryValue<*>?>,
    private val fc: Subsystem,
) : Flow<TelemetryValue<*>?> {
    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>?>) {
        flow.collect(
            BrakingDistanceCollector(collector, fc)
        )
    }
}

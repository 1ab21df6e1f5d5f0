/*
 * Turns telemetry values into numbers: each collect runs the source once through a new
 * BrakingDoubleCollector and suspends until the source ends.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BrakingDoubleFlow(
    private val flow: Flow<TelemetryValue<*>?>,
) : Flow<Double?> {

    override suspend fun collect(collector: FlowCollector<Double?>) {
        flow.collect(
            BrakingDoubleCollector(collector)
        )
    }
}

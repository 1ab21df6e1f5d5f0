/*
 * Turns telemetry values into numbers: each collect runs the source once through a new
 * WarningDoubleCollector and suspends until the source ends.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarningDoubleFlow(
    private val flow: Flow<TelemetryValue<*>?>,
) : Flow<Double?> {

    override suspend fun collect(collector: FlowCollector<Double?>) {
        flow.collect(
            WarningDoubleCollector(collector)
        )
    }
}

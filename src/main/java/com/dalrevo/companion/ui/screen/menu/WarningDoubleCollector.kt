/*
 * Unwraps each incoming DoubleValue to its number and emits it; any other value, null included,
 * fails the cast.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.FlowCollector

class WarningDoubleCollector<T>(
    private val collector: FlowCollector<Double?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as TelemetryValue.DoubleValue).value)
    }
}

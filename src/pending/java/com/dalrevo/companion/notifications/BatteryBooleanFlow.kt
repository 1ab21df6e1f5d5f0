package com.dalrevo.companion.notifications

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a battery boolean [TelemetryValue] stream, unwrapping to a plain [Boolean] downstream.
 */
private class BatteryBooleanFlow(
    private val upstream: Flow<TelemetryValue<*>>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Any value that is not a BooleanValue throws here and ends collection, so upstream must
        // carry boolean fields only.
        upstream.collect { collector.emit((it as TelemetryValue.BooleanValue).value) }
    }
}

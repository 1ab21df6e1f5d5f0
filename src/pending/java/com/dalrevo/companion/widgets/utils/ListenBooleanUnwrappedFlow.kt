/*
 * Exposes a telemetry flow as a Boolean flow by collecting the source through the unwrap
 * collector, so every item must be a BooleanValue.
 */
package com.dalrevo.companion.widgets.utils

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private fun ListenBooleanUnwrappedFlow(
    source: Flow<TelemetryValue<*>>
): Flow<Boolean> = object : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ListenBooleanUnwrapCollector(collector))
    }
}

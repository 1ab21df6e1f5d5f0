/*
 * Wraps a telemetry flow so that each value collected from it comes out as a Boolean through
 * HorizontalAvoidanceBooleanMapper.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HorizontalAvoidanceBooleanFlow(
    private val upstream: Flow<TelemetryValue<*>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collection builds its own mapper around the caller's collector and runs the
        // upstream flow again.
        upstream.collect(HorizontalAvoidanceBooleanMapper(collector))
    }
}

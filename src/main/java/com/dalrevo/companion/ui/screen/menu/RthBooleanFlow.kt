/*
 * Adapts a telemetry flow into a Boolean flow; every upstream value must be a BooleanValue,
 * because RthBooleanCollector casts each one.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RthBooleanFlow(
    private val upstream: Flow<TelemetryValue<*>>
): Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(RthBooleanCollector(collector))
    }
}

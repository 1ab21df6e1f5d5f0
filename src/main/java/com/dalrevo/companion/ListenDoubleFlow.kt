/*
 * Wraps a telemetry flow so that collecting it routes every upstream value through
 * ListenDoubleValueFilter, which forwards only matching values to the caller's collector.
 */
package com.dalrevo.companion

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenDoubleFlow(
    private val flow: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        flow.collect(ListenDoubleValueFilter(collector, subsystem))
    }
}

/*
 * Wraps a telemetry flow so that collecting it yields only the values that pass the field filter.
 * Its element type matches the input of ListenBooleanValueFlow.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenBooleanFilterFlow(
        private val flow: Flow<TelemetryValue<*>>, private val fc: Subsystem
    ) : Flow<TelemetryValue<*>> {

        override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
            flow.collect(ListenBooleanFilterCollector(collector, fc))
        }
    }

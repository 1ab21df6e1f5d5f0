/*
 * Presents a telemetry flow as a flow of nullable booleans. Each collect starts a new collection
 * of the upstream flow.
 */
package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenBooleanValueFlow(private val flow: Flow<TelemetryValue<*>>) :
        Flow<Boolean?> {
        override suspend fun collect(collector: FlowCollector<Boolean?>) {
            flow.collect(ListenBooleanValueCollector(collector))
        }
    }

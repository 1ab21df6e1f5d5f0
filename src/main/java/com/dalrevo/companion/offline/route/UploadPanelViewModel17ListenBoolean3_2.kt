/*
 * Cold flow that, on each collect, collects the source telemetry flow again through a collector
 * that forwards only values of the subsystem's downward avoidance enabled field.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UploadPanelViewModel17ListenBoolean3_2(
    private val source: Flow<TelemetryValue<*>>,
    private val subsystem: Subsystem
) : Flow<TelemetryValue<*>> {

    override suspend fun collect(collector: FlowCollector<TelemetryValue<*>>) {
        source.collect(UploadPanelViewModel17ListenBoolean3_2_2<TelemetryValue<*>>(collector, subsystem))
    }
}

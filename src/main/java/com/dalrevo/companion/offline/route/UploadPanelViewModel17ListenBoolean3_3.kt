/*
 * Cold flow that maps each telemetry value of its source to the Boolean inside it, by collecting
 * the source through UploadPanelViewModel17ListenBoolean3_3_2.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UploadPanelViewModel17ListenBoolean3_3(
    private val source: Flow<TelemetryValue<*>>
) : Flow<Boolean?> {

    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        source.collect(UploadPanelViewModel17ListenBoolean3_3_2<TelemetryValue<*>>(collector))
    }
}

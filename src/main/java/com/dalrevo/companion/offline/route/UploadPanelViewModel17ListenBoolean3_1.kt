/*
 * Flow body that emits one null and ends, used when no ObstacleAvoidance subsystem exists.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector

class UploadPanelViewModel17ListenBoolean3_1 : suspend (FlowCollector<Boolean?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Boolean?>) {
        collector.emit(null)
    }
}

/*
 * Filters a flow of message bodies down to sensor-data bodies only. It can be chained after
 * MessageBodyFlow to get sensor data from raw messages.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SensorDataFlow(
    private val upstream: Flow<SkyhubMessageBody>
) : Flow<SkyhubMessageBody.DataMessageBody.SensorData> {
    override suspend fun collect(
        collector: FlowCollector<SkyhubMessageBody.DataMessageBody.SensorData>
    ) {
        upstream.collect { body ->
            if (body is SkyhubMessageBody.DataMessageBody.SensorData) {
                collector.emit(body)
            }
        }
    }
}

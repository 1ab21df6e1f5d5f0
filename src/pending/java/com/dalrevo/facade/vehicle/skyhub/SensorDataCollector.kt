/*
 * Hands each collected sensor data item to the handler's onMessageReceived, one at a time in
 * emission order.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody.DataMessageBody.SensorData

import kotlinx.coroutines.flow.FlowCollector

class SensorDataCollector(val handler: Skyhub.SensorDataHandler) : FlowCollector<SensorData> {
    override suspend fun emit(value: SensorData) {
        handler.onMessageReceived(value)
    }
}

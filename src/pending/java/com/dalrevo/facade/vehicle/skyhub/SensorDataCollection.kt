/*
 * Collects the sensor data flow, passing each item to the handler through a SensorDataCollector,
 * and suspends until the input flow completes.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody.DataMessageBody.SensorData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class SensorDataCollection(
    private val input: Flow<SensorData>,
    private val handler: Skyhub.SensorDataHandler,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        input
            .collect(
                SensorDataCollector(handler),
            )
    }
}

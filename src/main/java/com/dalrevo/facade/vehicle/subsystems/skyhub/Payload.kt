/*
 * Holds a payload's status, data and value as nullable string channels. Each channel is exposed
 * through its own named string field, and clear() resets all three to null.
 */
package com.dalrevo.facade.vehicle.subsystems.skyhub

import com.dalrevo.skyhub.messaging.SkyhubSubsystemType
import com.dalrevo.vsm.telemetry.ChannelFlow
import kotlinx.coroutines.runBlocking

open class Payload(skyhubSubsystem: SkyhubSubsystemType) : SkyhubSubsystem(skyhubSubsystem) {

    val statusField = stringField("payload_status", ::status)
    val status = ChannelFlow<String?>()

    val dataField = stringField("payload_data", ::data)
    val data = ChannelFlow<String?>()

    val valueField = stringField("payload_value", ::value)
    val value = ChannelFlow<String?>()

    /**
     * Blocks the calling thread until each of the three null emissions has finished.
     */
    override fun clear() = runBlocking {
        status.emit(null)
        data.emit(null)
        value.emit(null)
    }
}

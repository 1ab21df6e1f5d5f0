/*
 * Writes each collected skyhub-to-vsm message to the Skyhub logger at trace level as a key-value
 * pair and passes nothing further.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage

import kotlinx.coroutines.flow.FlowCollector

object SkyhubMessageLogger : FlowCollector<SkyhubToVsmMessage> {
    override suspend fun emit(value: SkyhubToVsmMessage) {
        Skyhub.log
            .atTrace()
            .addKeyValue("Messsage", value)
            .log()
    }
}

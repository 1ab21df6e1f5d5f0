/*
 * Turns a message flow into a body flow. Each collect subscribes to the upstream flow and sends
 * every message through a TextMessageBodyCollector, so the bodies keep their order.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextMessageBodyFlow(private val flow: Flow<SkyhubToVsmMessage>) : Flow<SkyhubMessageBody> {
    override suspend fun collect(collector: FlowCollector<SkyhubMessageBody>) =
        flow.collect(TextMessageBodyCollector(collector))
}

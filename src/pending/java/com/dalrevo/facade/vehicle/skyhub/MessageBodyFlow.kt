/*
 * A flow adapter that reduces each Skyhub-to-VSM message to its body and emits the bodies in
 * upstream order.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessageBodyFlow(
    private val upstream: Flow<SkyhubToVsmMessage>
) : Flow<SkyhubMessageBody> {
    override suspend fun collect(collector: FlowCollector<SkyhubMessageBody>) {
        // Each collect starts its own upstream collection. An emit suspends until the downstream
        // collector has handled that body.
        upstream.collect { message ->
            collector.emit(message.body)
        }
    }
}

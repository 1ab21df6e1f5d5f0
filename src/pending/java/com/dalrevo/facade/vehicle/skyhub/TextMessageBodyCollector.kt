/*
 * Unwraps each hub-to-vehicle message and passes its body downstream, whatever kind of body it is.
 * Despite the name, no text filtering happens here.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage

import kotlinx.coroutines.flow.FlowCollector

internal class TextMessageBodyCollector(private val collector: FlowCollector<SkyhubMessageBody>) :
    FlowCollector<SkyhubToVsmMessage> {
    override suspend fun emit(value: SkyhubToVsmMessage) {
        collector.emit(value.body)
    }
}

/*
 * Drops every message body that is not a text message body and forwards text bodies unchanged, so
 * the downstream collector may receive nothing.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody

import kotlinx.coroutines.flow.FlowCollector

internal class TextMessagesFilterCollector(private val collector: FlowCollector<SkyhubMessageBody>) :
    FlowCollector<SkyhubMessageBody> {
    override suspend fun emit(value: SkyhubMessageBody) {
        if (value is SkyhubMessageBody.DataMessageBody.TextMessageBody) {
            collector.emit(value)
        }
    }
}

/*
 * Filters a body flow down to text message bodies by wrapping each downstream collector in a
 * TextMessagesFilterCollector. The declared element type stays SkyhubMessageBody.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextMessagesFilterFlow(private val flow: Flow<SkyhubMessageBody>) : Flow<SkyhubMessageBody> {
    override suspend fun collect(collector: FlowCollector<SkyhubMessageBody>) =
        flow.collect(TextMessagesFilterCollector(collector))
}

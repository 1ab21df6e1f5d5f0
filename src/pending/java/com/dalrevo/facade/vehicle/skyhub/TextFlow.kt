/*
 * Maps a flow of text message bodies to their strings. Each collect starts a new upstream
 * collection through a TextCollector.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextFlow(private val flow: Flow<SkyhubMessageBody.DataMessageBody.TextMessageBody>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        flow.collect(TextCollector(collector))
}

/*
 * Forwards only the text string of each incoming text message body to the downstream collector,
 * and suspends until that collector accepts it.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubMessageBody

import kotlinx.coroutines.flow.FlowCollector

internal class TextCollector(private val collector: FlowCollector<String>) :
    FlowCollector<SkyhubMessageBody.DataMessageBody.TextMessageBody> {
    override suspend fun emit(value: SkyhubMessageBody.DataMessageBody.TextMessageBody) {
        collector.emit(value.text)
    }
}

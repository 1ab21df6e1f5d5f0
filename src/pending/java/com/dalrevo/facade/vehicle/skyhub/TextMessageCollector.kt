/*
 * Passes each collected text message to the skyhub's handleTextMessage, in emission order.
 */
package com.dalrevo.facade.vehicle.skyhub

import kotlinx.coroutines.flow.FlowCollector

class TextMessageCollector(val skyhub: Skyhub) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        skyhub.handleTextMessage(value)
    }
}

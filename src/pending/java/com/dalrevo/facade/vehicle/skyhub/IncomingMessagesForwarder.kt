/*
 * Forwards every message of the controller's incoming flow to the given collector and suspends
 * until that flow completes, so an endless flow keeps the call suspended.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class IncomingMessagesForwarder {
    suspend operator fun invoke(collector: FlowCollector<SkyhubToVsmMessage?>, controller: PayloadController?) {
        val flow: Flow<SkyhubToVsmMessage?> = controller
            ?.incomingMessages
            // Without a controller a single null is emitted
            ?: flowOf(null)

        return collector.emitAll(flow)
    }
}

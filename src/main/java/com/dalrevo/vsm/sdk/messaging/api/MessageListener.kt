/*
 * Callbacks for a delivered message and for cancellation of listening; awaitMessage uses both to
 * end its wait.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.util.EventListener

interface MessageListener : EventListener {

    fun messageReceived(event: MessageEvent)

    fun cancelled()
}

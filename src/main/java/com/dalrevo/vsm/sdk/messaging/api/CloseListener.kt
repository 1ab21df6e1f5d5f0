/*
 * Callback pair for a session's close: one for a close that failed with an error, one for a normal
 * close.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.util.EventListener

interface CloseListener : EventListener {

    fun closeError(event: MessageSessionErrorEvent)

    fun closed(event: MessageSessionEvent)
}

/*
 * Receives session lifecycle notifications: idle, opened, closed and error, each given a session
 * event.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.util.EventListener

interface MessageSessionListener : EventListener {
    fun sessionIdle(event: MessageSessionEvent)
    fun sessionOpened(event: MessageSessionEvent)
    fun sessionClosed(event: MessageSessionEvent)
    /**
     * Takes the base event type, so a listener has to check for MessageSessionErrorEvent to read
     * the cause.
     */
    fun sessionError(event: MessageSessionEvent)
}

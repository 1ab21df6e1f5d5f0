package com.dalrevo.vsm.sdk.messaging.api

/**
 * A [MessageSessionListener] whose callbacks do nothing, so a listener overrides only the ones it
 * needs.
 */
abstract class MessageSessionListenerAdapter : MessageSessionListener {
    override fun sessionIdle(event: MessageSessionEvent) {}
    override fun sessionOpened(event: MessageSessionEvent) {}
    override fun sessionClosed(event: MessageSessionEvent) {}
    override fun sessionError(event: MessageSessionEvent) {}
}

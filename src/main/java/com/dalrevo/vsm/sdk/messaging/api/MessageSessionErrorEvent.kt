/*
 * Session event that also carries the Throwable behind the error.
 */
package com.dalrevo.vsm.sdk.messaging.api

class MessageSessionErrorEvent(source: Any?, session: VsmMessageSession, val cause: Throwable) :
    MessageSessionEvent(source, session) {

}

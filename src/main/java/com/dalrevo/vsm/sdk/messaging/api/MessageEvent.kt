/*
 * Event that carries a received message together with the session it arrived on.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.util.EventObject

class MessageEvent(source: Any?, val session: VsmMessageSession, val message: Any) : EventObject(
    source
)

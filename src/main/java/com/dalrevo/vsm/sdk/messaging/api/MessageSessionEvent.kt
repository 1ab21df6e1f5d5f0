/*
 * Base event that names the session it concerns; it is open so that error events can extend it.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.util.EventObject

open class MessageSessionEvent(source: Any?, val session: VsmMessageSession) : EventObject(source) {

}

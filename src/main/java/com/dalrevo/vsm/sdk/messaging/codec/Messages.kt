/*
 * Holds a marker object that stands for a message with no payload; it is matched by identity.
 */
package com.dalrevo.vsm.sdk.messaging.codec

object Messages {

    val EMPTY_MESSAGE: Any = Any()
}

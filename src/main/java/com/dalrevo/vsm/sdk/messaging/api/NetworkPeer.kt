/*
 * Lets callers register and unregister listeners for the lifecycle of the sessions this peer
 * handles.
 */
package com.dalrevo.vsm.sdk.messaging.api

interface NetworkPeer {

    fun addSessionListener(sessionListener: MessageSessionListener)
    fun removeSessionListener(sessionListener: MessageSessionListener)
}

/*
 * Lets a network peer bind to a socket address, then stop and close, reporting sessions to
 * inherited session listeners.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.io.IOException
import java.net.SocketAddress

interface Acceptor : NetworkPeer {

    @Throws(IOException::class)
    fun start(bindAddress: SocketAddress)

    @Throws(Exception::class)
    fun stop()

    @Throws(IOException::class)
    fun close()
}

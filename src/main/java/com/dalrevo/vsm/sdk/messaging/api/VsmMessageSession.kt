/*
 * Coroutine-scoped message session: listeners, optionally filtered by a selector, receive incoming
 * messages, while send and close suspend. It exposes the socket addresses, the open state and
 * nextMessageId for building requests that execute can match.
 */
package com.dalrevo.vsm.sdk.messaging.api

import java.io.IOException
import java.net.SocketAddress

import kotlinx.coroutines.CoroutineScope

interface VsmMessageSession : CoroutineScope {

    fun addListener(listener: MessageListener)

    fun addListener(listener: MessageListener, selector: MessageSelector)

    fun removeListener(listener: MessageListener)

    val id: Int

    val localAddress: SocketAddress

    val remoteAddress: SocketAddress

    val isOpened: Boolean

    fun nextMessageId(): Int

    suspend fun send(message: Any)

    suspend fun close()

    @Throws(IOException::class)
    fun closeWithError(errorMessage: String)
}

package com.dalrevo.ucs.client

import com.google.protobuf.Message
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger

/**
 * A blocking connection to the ground station's HCI server at [address]: [connect] first, then
 * [execute] requests one at a time, each waiting for its response (framing: [HciFraming]).
 */
class Client(private val address: InetSocketAddress) : Closeable {

    private var socket: Socket? = null
    private lateinit var input: DataInputStream
    private lateinit var output: DataOutputStream

    /**
     * Called with the id of each request as it is sent, so that a caller can cancel it later.
     */
    var onRequestSent: ((requestId: Int) -> Unit)? = null

    fun connect() {
        val socket = Socket().also { this.socket = it }
        socket.connect(address, CONNECT_TIMEOUT_MS)
        input = DataInputStream(socket.getInputStream().buffered())
        output = DataOutputStream(socket.getOutputStream().buffered())
    }

    @Throws(UcsException::class, IOException::class)
    fun execute(message: Message): Message = execute(message, DEFAULT_TIMEOUT_MS)

    /**
     * Sends [message] and returns the response to it, waiting at most [timeoutMs] for it.
     * A refusal from the server is thrown as [UcsException]; a timeout as
     * [java.net.SocketTimeoutException].
     */
    @Synchronized
    @Throws(UcsException::class, IOException::class)
    fun execute(message: Message, timeoutMs: Long): Message {
        val socket = checkNotNull(socket) { "Client is not connected" }
        val requestId = nextRequestId.incrementAndGet()
        HciFraming.write(output, HciFraming.wrap(requestId, message))
        onRequestSent?.invoke(requestId)

        socket.soTimeout = timeoutMs.coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
        while (true) {
            val response = HciFraming.read(input) ?: throw IOException("Connection closed by the server")
            // A late answer to an earlier request (one that timed out) is skipped.
            if (response.requestId != requestId) continue
            if (response.hasError()) throw UcsException(response.error.message, response.error.code)
            return HciFraming.unwrap(response)
        }
    }

    override fun close() {
        socket?.close()
    }

    companion object {
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val DEFAULT_TIMEOUT_MS = 60_000L

        /** Request ids are unique in the process, so a cancel names one request on any connection. */
        private val nextRequestId = AtomicInteger()
    }
}

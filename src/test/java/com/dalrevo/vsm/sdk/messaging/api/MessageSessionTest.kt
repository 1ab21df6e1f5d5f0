/*
 * Checks that execute on a VsmMessageSession whose peer never replies keeps waiting until an outer
 * timeout cancels it, and that no listener is left registered once the wait ends. SilentSession
 * accepts every send without answering and only records the listeners added and removed. That
 * makes its list the evidence that the cancelled call cleaned up after itself.
 */
package com.dalrevo.vsm.sdk.messaging.api

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Unregister_device
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message
import java.net.InetSocketAddress
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageSessionTest {

    /** An open session whose peer never answers. */
    private class SilentSession : VsmMessageSession {
        /**
         * Exposed for the final check; both addListener overloads append, and the selector is
         * ignored.
         */
        val listeners = mutableListOf<MessageListener>()
        override val coroutineContext = EmptyCoroutineContext
        override fun addListener(listener: MessageListener) { listeners += listener }
        override fun addListener(listener: MessageListener, selector: MessageSelector) { listeners += listener }
        override fun removeListener(listener: MessageListener) { listeners -= listener }
        override val id = 1
        override val localAddress = InetSocketAddress(0)
        override val remoteAddress = InetSocketAddress(0)
        override val isOpened = true
        override fun nextMessageId() = 1
        override suspend fun send(message: Any) = Unit
        override suspend fun close() = Unit
        override fun closeWithError(errorMessage: String) = Unit
    }

    /**
     * The JUnit timeout stops the test if execute outlives the 200 ms wait around it.
     */
    @Test(timeout = 10_000)
    fun aRequestWithoutAnswerEndsWithTheWaitAroundIt() {
        // Because responseRequired is true, execute waits for an answer that never comes.
        val request = Vsm_message.newBuilder().setMessageId(1).setDeviceId(7).setResponseRequired(true)
            .setUnregisterDevice(Unregister_device.getDefaultInstance()).build()

        // As the app's close waits for each unregistration.
        val session = SilentSession()
        // runCatching captures the TimeoutCancellationException thrown by withTimeout, so its type
        // can be asserted.
        val ended = runCatching { runBlocking { withTimeout(200.milliseconds) { session.execute(request) } } }

        // The Result's text serves as the message, so a failure shows whatever ended the call
        // instead.
        assertTrue(ended.toString(), ended.exceptionOrNull() is TimeoutCancellationException)
        assertTrue(session.listeners.isEmpty())
    }
}

/*
 * Wraps an IoSession as a message session. Incoming messages arrive from MinaAcceptor's Handler
 * and are fanned out to the subscriptions; outgoing ones pass through two unbounded channels to a
 * single writer coroutine that writes them to the IoSession. The object registers itself as an
 * IoSession attribute when built, which is how getMessageSession finds it. Shutdown comes two
 * ways: close drains the channels and closes after flushing, while closed, called when MINA
 * reports the connection gone, cancels the listeners and the writer.
 */
package com.dalrevo.vsm.sdk.messaging.mina

import com.dalrevo.vsm.sdk.messaging.api.MessageEvent
import com.dalrevo.vsm.sdk.messaging.api.MessageListener
import com.dalrevo.vsm.sdk.messaging.api.MessagePriorityResolver
import com.dalrevo.vsm.sdk.messaging.api.MessageSelector
import com.dalrevo.vsm.sdk.messaging.api.Priority
import com.dalrevo.vsm.sdk.messaging.api.VsmMessageSession
import java.net.SocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import org.apache.mina.core.session.IoSession
import org.slf4j.LoggerFactory

/**
 * Attribute key shared by the constructor and getMessageSession.
 */
private const val SESSION_KEY = "vsm_message_session"

/**
 * The [VsmMessageSession] that [MinaAcceptor] made for [session].
 */
fun getMessageSession(session: IoSession): VsmMessageSession =
    checkNotNull(session.getAttribute(SESSION_KEY) as VsmMessageSession?) {
        "IoSession #${session.id} has no message session."
    }

/**
 * A [VsmMessageSession] over one MINA [IoSession]. Messages sent go out one at a time, those that
 * [priorityResolver] rates [Priority.High] ahead of the normal ones still waiting; each write waits
 * up to [writeTimeoutSec] seconds.
 */
internal class MinaMessageSession(
    private val ioSession: IoSession,
    private val source: Any,
    private val priorityResolver: MessagePriorityResolver,
    private val writeTimeoutSec: Int,
) : VsmMessageSession {

    private class Subscription(val listener: MessageListener, val selector: MessageSelector?)

    /**
     * Copy-on-write, so listeners can be added or removed while messageReceived iterates.
     */
    private val subscriptions = CopyOnWriteArrayList<Subscription>()
    /**
     * Starts at 0, so the first nextMessageId is 1.
     */
    private val messageIds = AtomicInteger(0)
    /**
     * Unlimited capacity: send never suspends for room and fails only once the channel is closed.
     */
    private val highPriority = Channel<Any>(Channel.UNLIMITED)
    private val normalPriority = Channel<Any>(Channel.UNLIMITED)

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and the handler logs
     * failures nothing else caught. Dispatchers.IO because the writer blocks on write futures.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob() +
            CoroutineExceptionHandler { _, e -> log.error("Unhandled error in session #$id.", e) }

    private val writer: Job

    init {
        ioSession.setAttribute(SESSION_KEY, this)
        // A single writer keeps writes ordered and one at a time.
        writer = launch {
            while (true) {
                // select prefers its first clause, so a waiting high-priority message goes first.
                val message = select<Any?> {
                    // A closed channel's clause yields null; the fallbacks then wait on the other
                    // channel, so the loop breaks only when both channels are closed and empty.
                    highPriority.onReceiveCatching { it.getOrNull() }
                    normalPriority.onReceiveCatching { it.getOrNull() }
                } ?: normalPriority.receiveCatching().getOrNull()
                    ?: highPriority.receiveCatching().getOrNull()
                    ?: break
                val future = ioSession.write(message)
                // Blocks this IO thread until the write completes or writeTimeoutSec passes; a
                // timeout or a failure is only logged, and the next message follows.
                if (!future.await(writeTimeoutSec.toLong(), TimeUnit.SECONDS)) {
                    log.warn("Session #{}: writing timed out after {} s.", id, writeTimeoutSec)
                } else if (future.exception != null) {
                    log.warn("Session #$id: writing failed.", future.exception)
                }
            }
        }
    }

    /**
     * The low 32 bits of MINA's long session id.
     */
    override val id: Int get() = ioSession.id.toInt()
    override val localAddress: SocketAddress get() = ioSession.localAddress
    override val remoteAddress: SocketAddress get() = ioSession.remoteAddress
    /**
     * False as soon as a close has begun, so send refuses messages while closing.
     */
    override val isOpened: Boolean get() = ioSession.isConnected && !ioSession.isClosing

    override fun addListener(listener: MessageListener) {
        subscriptions += Subscription(listener, null)
    }

    override fun addListener(listener: MessageListener, selector: MessageSelector) {
        subscriptions += Subscription(listener, selector)
    }

    override fun removeListener(listener: MessageListener) {
        // Matches by identity and drops every subscription of that listener, with or without a
        // selector.
        subscriptions.removeIf { it.listener === listener }
    }

    override fun nextMessageId(): Int = messageIds.incrementAndGet()

    override suspend fun send(message: Any) {
        // Throws IllegalStateException when the session is closed or closing.
        check(isOpened) { "Session #$id is closed." }
        val queue = if (priorityResolver.resolvePriority(message) == Priority.High) highPriority else normalPriority
        queue.send(message)
    }

    override suspend fun close() {
        withContext(Dispatchers.IO) {
            // Messages still queued (a refusal's answer, say) are written before the session closes.
            highPriority.close()
            normalPriority.close()
            // Closing the channels lets the writer write what is queued and stop; join waits for
            // that. The loop below writes anything still left, for example after the scope was
            // cancelled, and closeOnFlush waits until MINA has sent it.
            writer.join()
            while (true) {
                val message = highPriority.tryReceive().getOrNull() ?: normalPriority.tryReceive().getOrNull() ?: break
                ioSession.write(message)
            }
            ioSession.closeOnFlush().awaitUninterruptibly()
        }
    }

    /**
     * Closes at once without waiting for queued writes; the channels stay open until sessionClosed
     * calls closed.
     */
    override fun closeWithError(errorMessage: String) {
        log.error("Session #{} closed: {}", id, errorMessage)
        ioSession.closeNow()
    }

    /**
     * Hands [message] to every listener whose selector accepts it.
     */
    internal fun messageReceived(message: Any) {
        for (subscription in subscriptions) {
            // A missing selector gives null rather than false, so listeners without one get every
            // message.
            if (subscription.selector?.select(message) == false) continue
            try {
                subscription.listener.messageReceived(MessageEvent(source, this, message))
            } catch (e: Throwable) {
                log.error("Message listener failed in session #$id.", e)
            }
        }
    }

    /**
     * Tells every listener that no more messages come and stops the session's coroutines.
     */
    internal fun closed() {
        // Every listener is cancelled even if an earlier one throws.
        for (subscription in subscriptions) {
            try {
                subscription.listener.cancelled()
            } catch (e: Throwable) {
                log.error("Message listener failed in session #$id.", e)
            }
        }
        subscriptions.clear()
        // Cancels the scope and with it the writer, even if messages remain; closing the channels
        // then makes later sends fail.
        cancel()
        highPriority.close()
        normalPriority.close()
    }

    override fun toString(): String = "MinaMessageSession(id=$id, remote=${ioSession.remoteAddress})"

    private companion object {
        val log = LoggerFactory.getLogger(MinaMessageSession::class.java)
    }
}

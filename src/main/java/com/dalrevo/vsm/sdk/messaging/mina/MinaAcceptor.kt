/*
 * Accepts TCP connections and ties each MINA session to a MinaMessageSession and to this
 * acceptor's session listeners. An inbound read passes through the codec filter, which turns bytes
 * into messages with that session's own decoder, then through any customizer filters, then through
 * the executor filter, which moves only received-message events onto the worker pool. Opening,
 * closing, idle and error events run in Handler on MINA's I/O thread. Handler builds the message
 * session when MINA creates the IoSession, so getMessageSession can find it in the later
 * callbacks. Listener lists are copy-on-write, so they can change while events are being
 * delivered.
 */
package com.dalrevo.vsm.sdk.messaging.mina

import com.dalrevo.vsm.sdk.messaging.TaskMapper
import com.dalrevo.vsm.sdk.messaging.api.Acceptor
import com.dalrevo.vsm.sdk.messaging.api.CodecFactory
import com.dalrevo.vsm.sdk.messaging.api.MessageDecoder
import com.dalrevo.vsm.sdk.messaging.api.MessageEncoder
import com.dalrevo.vsm.sdk.messaging.api.MessagePriorityResolver
import com.dalrevo.vsm.sdk.messaging.api.MessageSessionErrorEvent
import com.dalrevo.vsm.sdk.messaging.api.MessageSessionEvent
import com.dalrevo.vsm.sdk.messaging.api.MessageSessionListener
import java.io.IOException
import java.net.SocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder
import org.apache.mina.core.service.IoHandlerAdapter
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoEvent
import org.apache.mina.core.session.IoEventType
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolCodecFactory
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.filter.codec.ProtocolDecoder
import org.apache.mina.filter.codec.ProtocolDecoderOutput
import org.apache.mina.filter.codec.ProtocolEncoder
import org.apache.mina.filter.codec.ProtocolEncoderOutput
import org.apache.mina.filter.executor.ExecutorFilter
import org.apache.mina.transport.socket.nio.NioSocketAcceptor
import org.slf4j.LoggerFactory

/**
 * An [Acceptor] on MINA's TCP acceptor. Each connection gets a [VsmMessageSession] (found again with
 * [getMessageSession]); bytes are framed by [protocolCodecFactory]; received messages are handed to
 * the session's listeners on a thread pool, in order among the messages that [taskMapper] gives the
 * same key. A connection with no traffic either way for [connectionTimeoutSec] seconds is closed.
 * [chainCustomizer] may add filters after the codec (e.g. a keep-alive).
 */
class MinaAcceptor(
    private val protocolCodecFactory: CodecFactory,
    private val connectionTimeoutSec: Int,
    private val writeTimeoutSec: Int,
    private val taskMapper: TaskMapper,
    private val priorityMapper: MessagePriorityResolver,
    private val chainCustomizer: (DefaultIoFilterChainBuilder) -> Unit = {},
) : Acceptor {

    // Copy-on-write: fire iterates a snapshot, so a listener added or removed during an event
    // doesn't disturb that delivery.
    private val listeners = CopyOnWriteArrayList<MessageSessionListener>()
    // Cached pool: threads are made as needed and reused, and daemon threads don't keep the JVM
    // running. Each running drain in KeyOrderedExecutor holds a thread, so the thread count can
    // grow with the number of busy keys.
    private val pool: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "vsm-session-worker").apply { isDaemon = true }
    }
    // Filter order matters: the codec comes first so that customizer filters and the executor see
    // decoded messages, and the executor comes last so that only message handling leaves the I/O
    // thread.
    private val acceptor = NioSocketAcceptor().apply {
        setReuseAddress(true)
        // In seconds; the BOTH_IDLE event this raises is what sessionIdle turns into a close.
        sessionConfig.setBothIdleTime(connectionTimeoutSec)
        sessionConfig.writeTimeout = writeTimeoutSec
        filterChain.addLast("codec", ProtocolCodecFilter(CodecAdapter(protocolCodecFactory)))
        chainCustomizer(filterChain)
        // Only MESSAGE_RECEIVED events are handed to the pool through the key-ordered executor;
        // the other event types stay on MINA's thread.
        filterChain.addLast("executor", ExecutorFilter(KeyOrderedExecutor(taskMapper, pool), IoEventType.MESSAGE_RECEIVED))
        handler = Handler()
    }

    override fun addSessionListener(sessionListener: MessageSessionListener) {
        listeners += sessionListener
    }

    override fun removeSessionListener(sessionListener: MessageSessionListener) {
        listeners -= sessionListener
    }

    @Throws(IOException::class)
    override fun start(bindAddress: SocketAddress) {
        acceptor.bind(bindAddress)
    }

    override fun stop() {
        acceptor.unbind()
    }

    // Order matters: unbinding stops new connections, closeNow drops each open one without waiting
    // for queued writes, and dispose(true) waits for MINA's threads before the pool is shut down.
    // shutdown lets tasks already submitted finish but accepts no new ones.
    override fun close() {
        acceptor.unbind()
        acceptor.managedSessions.values.forEach { it.closeNow() }
        acceptor.dispose(true)
        pool.shutdown()
    }

    // Calls call on every listener with the same event. A throwing listener is logged and skipped,
    // so the remaining listeners still hear the event and nothing propagates into MINA's
    // exceptionCaught.
    private fun fire(event: MessageSessionEvent, call: MessageSessionListener.(MessageSessionEvent) -> Unit) {
        for (listener in listeners) {
            try {
                listener.call(event)
            } catch (e: Throwable) {
                log.error("Session listener failed.", e)
            }
        }
    }

    private inner class Handler : IoHandlerAdapter() {
        override fun sessionCreated(session: IoSession) {
            // The new object is kept only as an IoSession attribute: its init stores itself under
            // the session key, which getMessageSession reads later.
            MinaMessageSession(session, this@MinaAcceptor, priorityMapper, writeTimeoutSec)
        }

        override fun sessionOpened(session: IoSession) {
            fire(MessageSessionEvent(this@MinaAcceptor, getMessageSession(session))) { sessionOpened(it) }
        }

        override fun sessionClosed(session: IoSession) {
            // The message session is ended (its listeners cancelled, its coroutines stopped)
            // before the acceptor's listeners hear sessionClosed.
            val messageSession = getMessageSession(session) as MinaMessageSession
            messageSession.closed()
            fire(MessageSessionEvent(this@MinaAcceptor, messageSession)) { sessionClosed(it) }
        }

        /**
         * Listeners hear every idle status, but only BOTH_IDLE (nothing read or written for
         * connectionTimeoutSec) closes the connection.
         */
        override fun sessionIdle(session: IoSession, status: IdleStatus) {
            fire(MessageSessionEvent(this@MinaAcceptor, getMessageSession(session))) { sessionIdle(it) }
            if (status == IdleStatus.BOTH_IDLE) {
                log.info("Session #{} timed out.", session.id)
                session.closeNow()
            }
        }

        override fun exceptionCaught(session: IoSession, cause: Throwable) {
            log.warn("Session #${session.id} failed.", cause)
            fire(MessageSessionErrorEvent(this@MinaAcceptor, getMessageSession(session), cause)) { sessionError(it) }
            // After an error the connection is closed in every case, which in turn raises
            // sessionClosed.
            session.closeNow()
        }

        /**
         * Runs on a pool thread by way of KeyOrderedExecutor, so the handling of one key within
         * one session never overlaps.
         */
        override fun messageReceived(session: IoSession, message: Any) {
            (getMessageSession(session) as MinaMessageSession).messageReceived(message)
        }
    }

    /**
     * Runs tasks on [pool]: tasks of one session with the same [taskMapper] key one after another,
     * in the order they came.
     */
    private class KeyOrderedExecutor(
        private val taskMapper: TaskMapper,
        private val pool: Executor,
    ) : Executor {
        /**
         * Maps each key to the tasks waiting behind the one that runs; a key is present exactly
         * while a drain for it is running. Guarded by locking on the map itself.
         */
        private val queues = HashMap<Any, ArrayDeque<Runnable>>()

        override fun execute(task: Runnable) {
            // The key is the session id paired with the mapped key: session 7 with mapped key
            // "gps" gives Pair(7, "gps"). A null mapped key gives Pair(7, null), so all such tasks
            // of one session run in order too.
            val key = Pair((task as? IoEvent)?.session?.id, taskMapper.map(task))
            synchronized(queues) {
                val queue = queues[key]
                if (queue != null) {
                    queue.addLast(task)
                    return
                }
                // An empty queue marks the key as busy; the task itself goes straight to drain
                // rather than into the queue.
                queues[key] = ArrayDeque()
            }
            // Submitted outside the lock, so a slow pool doesn't hold up callers for other keys.
            pool.execute { drain(key, task) }
        }

        /**
         * Runs first, then whatever execute queued meanwhile: A starts the drain, B and C arrive
         * and are queued, and A, B, C then run on one thread in that order. A throwing task is
         * logged and the next one still runs.
         */
        private fun drain(key: Any, first: Runnable) {
            var task: Runnable? = first
            while (task != null) {
                try {
                    task.run()
                } catch (e: Throwable) {
                    log.error("Message handling failed.", e)
                }
                task = synchronized(queues) {
                    val queue = queues.getValue(key)
                    // Removing the key in the same locked step that finds the queue empty keeps
                    // execute from queueing a task that no drain would pick up.
                    queue.removeFirstOrNull().also { if (it == null) queues.remove(key) }
                }
            }
        }
    }

    /**
     * Lets MINA's codec filter use the project's [CodecFactory]: one decoder and one encoder per
     * connection.
     */
    private class CodecAdapter(private val factory: CodecFactory) : ProtocolCodecFactory {
        /**
         * Built once per session and cached as an attribute, so later calls return the same
         * encoder.
         */
        override fun getEncoder(session: IoSession): ProtocolEncoder = session.getAttribute(ENCODER) as ProtocolEncoder?
            ?: object : ProtocolEncoder {
            private val encoder: MessageEncoder = factory.encoder

            override fun encode(session: IoSession, message: Any, out: ProtocolEncoderOutput) {
                // The whole encoded byte array is wrapped as one buffer per message.
                out.write(IoBuffer.wrap(encoder.encode(message)))
            }

            override fun dispose(session: IoSession) = encoder.close()
        }.also { session.setAttribute(ENCODER, it) }

        // MINA asks for the decoder on every read: the session keeps its one, so a message that
        // comes in several reads is joined.
        override fun getDecoder(session: IoSession): ProtocolDecoder = session.getAttribute(DECODER) as ProtocolDecoder?
            ?: object : ProtocolDecoder {
            private val decoder: MessageDecoder = factory.decoder

            override fun decode(session: IoSession, buffer: IoBuffer, out: ProtocolDecoderOutput) {
                // The project decoder reads the buffer's underlying ByteBuffer and returns zero or
                // more whole messages; each goes on to the next filter.
                decoder.decode(buffer.buf()).forEach(out::write)
            }

            // Emits nothing at session end.
            override fun finishDecode(session: IoSession, out: ProtocolDecoderOutput) {}

            override fun dispose(session: IoSession) = decoder.close()
        }.also { session.setAttribute(DECODER, it) }
    }

    private companion object {
        val log = LoggerFactory.getLogger(MinaAcceptor::class.java)
        /**
         * Fresh objects used as attribute keys: they compare by identity, so they can't clash with
         * any other attribute key.
         */
        val DECODER = Any()
        val ENCODER = Any()
    }
}

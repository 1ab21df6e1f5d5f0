/*
 * Delivers messages from one VsmMessageSession at a time to a subclass, which chooses them with
 * canProcess and handles them with handle. attachTo wraps a session listener in a callbackFlow and
 * launches a coroutine in the session's scope that collects the flow and passes each message to
 * handle. It then blocks for up to one second until the listener is registered. detach cancels
 * that coroutine, which ends the flow and removes the listener. Both methods lock the same object,
 * so at most one attachment exists and detach must follow a successful attachTo.
 */
package ucs.vsm.sdk.vsm.facade

import com.dalrevo.ucs.vsm.proto.VsmMessagesProto
import com.dalrevo.vsm.sdk.messaging.api.MessageEvent
import com.dalrevo.vsm.sdk.messaging.api.MessageListener
import com.dalrevo.vsm.sdk.messaging.api.VsmMessageSession
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.sync.Mutex
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal abstract class MessageHandler {

    /**
     * Stays null until attachTo succeeds and is set back to null by detach.
     */
    private var context: Context? = null

    private class Context(
        val session: VsmMessageSession,
        val listeningJob: Job)

    private val contextSync = Any();

    fun attachTo(session: VsmMessageSession) {
        synchronized(contextSync) {
            val context = context;
            if (context != null)
            {
                throw IllegalStateException(
                    "Already attached to session #${context.session.id}.")
            }

            // Session subscription is asynchronous so wait
            // for it to complete to avoid missing messages.
            val subscriptionSync = Mutex(true)
            // The mutex starts locked, and the flow body unlocks it once addListener has returned,
            // so lock() below succeeds only after the listener is registered.
            @OptIn(ExperimentalCoroutinesApi::class)
            val incomingMessages = callbackFlow {

                val listener = object : MessageListener {
                    override fun messageReceived(event: MessageEvent) {

                        val message = event.message
                        if (message !is VsmMessagesProto.Vsm_message) {
                            return
                        }
                        // When the channel buffer is full this blocks the session's callback
                        // thread instead of dropping the message.
                        trySendBlocking(message)
                    }
                    override fun cancelled() {
                        // Closing the channel makes collect in listeningJob return normally.
                        channel.close()
                    }
                }

                // The lambda returns true only for Vsm_message instances that canProcess accepts.
                session.addListener(listener) { message ->
                    message is VsmMessagesProto.Vsm_message && canProcess(message)
                }

                // Signal that the subscription is added.
                subscriptionSync.unlock()

                awaitClose {
                    session.removeListener(listener)
                }
            }

            // The flow is cold, so its body runs and adds the listener only when this coroutine
            // starts collecting.
            val listeningJob = session.launch {

                // Handle until the listening job is cancelled.
                incomingMessages.collect {
                    // Catching here keeps one failing message from stopping collection of the
                    // rest.
                    try {
                        handle(it, session)
                    } catch(e: Throwable) {
                        log.error("Message handling error.", e)
                    }
                }
            }

            // This blocks the calling thread while it still holds contextSync.
            runBlocking {
                withTimeoutOrNull(1.seconds) {
                    // Wait for subscriptionSync.unlock()
                    subscriptionSync.lock()
                }
                ?: run {
                    // On timeout the context stays null, so attachTo can be called again.
                    listeningJob.cancel()
                    throw Exception(
                        "Unable to subscribe to the session.")
                }
            }

            this.context = Context(
                session,
                listeningJob);
        }
    }

    fun detach() {
        synchronized(contextSync) {
            var context = context
                ?: throw IllegalStateException(
                    "The handler is not yet attached.")

            // Cancelling collection triggers awaitClose, which removes the listener.
            context.listeningJob.cancel()
            this.context = null
        }
    }

    protected abstract fun canProcess(
        msg: VsmMessagesProto.Vsm_message
    ): Boolean

    protected abstract suspend fun handle(
        msg: VsmMessagesProto.Vsm_message,
        session: VsmMessageSession
    )

    companion object {
        val log: Logger = LoggerFactory.getLogger(MessageHandler::class.java)
    }
}

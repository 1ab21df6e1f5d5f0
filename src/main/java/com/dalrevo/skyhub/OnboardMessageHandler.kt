/*
 * Turns raw onboard messages from a channel into SkyhubToVsmMessage values published on a shared
 * flow. One coroutine collects the channel input, drops messages that fail isValid or are not
 * TELEMETRY, parses the rest into PayloadMessage and puts them into PayloadMessageStorage. The
 * storage hands reassembled CompletePayloadMessage values over a bounded channel to a second
 * coroutine, which converts and emits them. Closing cancels both coroutines.
 */
package com.dalrevo.skyhub

import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage
import com.dalrevo.skyhub.protocol.onboard.CompletePayloadMessage
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.slf4j.LoggerFactory

class OnboardMessageHandler(
    private val channel: OnboardMessageChannel,
) : AutoCloseable {
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other; uncaught
     * exceptions are only logged.
     */
    private val coroutineScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + CoroutineExceptionHandler { _, t ->
            log.error("Uncaught exception in OnboardMessageHandler coroutine scope.", t)
        }
    )

    /**
     * With no replay and no buffer, emit suspends until every current subscriber takes the
     * message, and with no subscribers the message is discarded.
     */
    private val _incomingMessages = MutableSharedFlow<SkyhubToVsmMessage>()
    val incomingMessages: SharedFlow<SkyhubToVsmMessage> = _incomingMessages.asSharedFlow()

    private val storage: PayloadMessageStorage

    init {
        // Reassembled payloads are handed over by the storage through this channel.
        val completedMessages = Channel<CompletePayloadMessage>(100)
        storage = PayloadMessageStorage(completedMessages)

        // Input messages are handled one at a time, in arrival order, on this coroutine.
        coroutineScope.launch {
            channel.input.collect(::handleOnboardMessage)
        }

        coroutineScope.launch {
            for (message in completedMessages) {
                payloadComplete(message)
            }
        }
    }

    private fun handleOnboardMessage(message: OnboardMessage) {
        log.atTrace().log("{} message #{} received from the skyhub.", message.id, message.diagnosticId)

        if (!message.isValid) {
            log.debug("Message #{} has violated checksum and has skipped.", message.diagnosticId)
            return
        }

        // Only TELEMETRY is parsed; every other kind is ignored without logging.
        when (message.id) {
            MessageKind.Incoming.TELEMETRY -> {
                val payload = try {
                    PayloadMessage.parseMessageData(message.payload)
                } catch (e: Exception) {
                    log.error("Failed to parse payload of message #${message.diagnosticId}. The message is lost.", e)
                    return
                }
                handlePayloadMessage(payload)
            }
            else -> Unit
        }
    }

    private fun handlePayloadMessage(message: PayloadMessage) = storage.put(message)

    private suspend fun payloadComplete(msg: CompletePayloadMessage) {
        val message = try {
            SkyhubToVsmMessage.from(msg)
        } catch (e: Throwable) {
            log.error("Failed to parse message #${msg.identification}. The message is lost.", e)
            return
        }

        // Slow subscribers suspend this call, which stalls draining completedMessages and can let
        // its 100-slot buffer fill.
        _incomingMessages.emit(message)
    }

    /**
     * After cancellation neither collector runs, so later input is neither parsed nor emitted.
     */
    override fun close() {
        coroutineScope.cancel()
        log.debug("OnboardMessageHandler has been disposed.")
    }

    companion object {
        private val log = LoggerFactory.getLogger(OnboardMessageHandler::class.java)
    }
}

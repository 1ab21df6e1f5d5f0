/*
 * Turns raw byte arrays from a Flow into parsed OnboardMessage values and serializes outgoing
 * messages for a subclass's send. Each incoming array is logged, passed to the shared inputTracer
 * if set, then parsed. Sending logs the message, rethrows any failure from send, and logs success
 * only after send returns.
 */
package com.dalrevo.skyhub

import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class OnboardMessageChannel(input: Flow<ByteArray>) :
    OnboardMessageSender, OnboardMessageReceiver {

    protected val log: Logger = LoggerFactory.getLogger(OnboardMessageChannel::class.java)

    companion object {
        // Shared by every channel through the companion; null turns tracing off.
        var inputTracer: Tracer? = null
    }

    final override val input = flow {
        input.collect {
            log.trace("{} bytes received from the onboard computer.", it.size)
            inputTracer?.trace(it)
            val message = try {
                OnboardMessage.parseMessage(it).also {
                    log.trace("Deserialized {} message.", it.id)
                }
            } catch (ex: Throwable) {
                log.error("Deserialization failed.", ex)
                // Drops only this array after logging; collection continues with the next one.
                return@collect
            }
            emit(message)
        }
    }

    final override suspend fun sendMessage(message: OnboardMessage) {
        val outputBytes = message.generateByteArray()
        log.trace(
            "Sending message #{}[{} bytes] to the onboard computer.",
            message.diagnosticId, outputBytes.size
        )
        try {
            send(outputBytes)
        } catch (ex: Throwable) {
            log.error("Message #${message.diagnosticId} sending failed.")
            throw ex
        }
        log.trace("The message #{} sent successfully.", message.diagnosticId)
    }

    protected abstract suspend fun send(data: ByteArray)

    interface Tracer {
        fun trace(data: ByteArray)
    }
}

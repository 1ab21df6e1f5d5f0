/*
 * Coroutine helpers on VsmMessageSession for request and response exchanges of Vsm_message
 * protobufs. awaitMessage registers a one-shot filtered listener and suspends until a matching
 * message arrives. execute checks a request, starts that wait before sending, and then maps the
 * device response status code to a normal return or a UcsException. respond builds a reply that
 * copies the request's message id and, if present, its device id. tryRespond wraps respond and
 * logs any failure instead of throwing it.
 */
package com.dalrevo.vsm.sdk.messaging.api

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code.*
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import org.slf4j.LoggerFactory

import ucs.vsm.sdk.vsm.facade.UcsException
import ucs.vsm.sdk.vsm.facade.UcsException.LicenseConstraint

/**
 * Logger named after VsmMessageSession; tryRespond uses it.
 */
private val logger = LoggerFactory.getLogger(VsmMessageSession::class.java)

/**
 * Suspends until the first message the selector accepts; the listener then removes itself.
 * Cancellation through the listener resumes with CancellationException; a cancelled wait (such as
 * a timeout around it) ends at once and removes its listener.
 */
suspend fun awaitMessage(session: VsmMessageSession, messageSelector: (Vsm_message) -> Boolean): Vsm_message =
    suspendCancellableCoroutine<Vsm_message> {
        val listener = object : MessageListener {
            override fun messageReceived(event: MessageEvent) {
                it.resume(event.message as Vsm_message)
                session.removeListener(this)
            }

            override fun cancelled() {
                session.removeListener(this)
                it.resumeWithException(CancellationException())
            }
        }
        // The selector rejects anything that is not a Vsm_message, so the cast in messageReceived
        // only ever sees that type.
        session.addListener(listener, object : MessageSelector {
            override fun select(message: Any) =
                message is Vsm_message && messageSelector(message)
        })
        it.invokeOnCancellation { session.removeListener(listener) }
    }

suspend fun VsmMessageSession.respond(request: Vsm_message, block: () -> Device_response) {
    // Replies are matched on message id, so a request without one fails here with
    // IllegalArgumentException before block is run.
    require(request.hasMessageId())

    val msg = Vsm_message.newBuilder()
        .setMessageId(request.messageId)
        .setDeviceResponse(block())
    // The device id is copied only when the request has one, so a reply to a request with no
    // device id carries none.
    if (request.hasDeviceId()) {
        msg.setDeviceId(request.deviceId)
    }
    this.send(msg.build())
}

suspend fun VsmMessageSession.tryRespond(request: Vsm_message, block: () -> Device_response) {
    // Catches every Throwable, including failures from block, from send and cancellation, and logs
    // it, so the caller gets no exception.
    try {
        this.respond(request, block)
    } catch (t: Throwable) {
        logger.error("Response sending failed.", t)
    }
}

/**
 * Send request and check response.
 */
@Throws(UcsException::class)
suspend fun VsmMessageSession.execute(request: Vsm_message) {
    // Each precondition throws IllegalArgumentException before anything is sent; device id and
    // message id are the two fields the wait below matches on.
    if (!request.hasResponseRequired() || !request.responseRequired) {
        throw IllegalArgumentException("Request message must require response.")
    }
    if (!request.hasDeviceId()) {
        throw IllegalArgumentException("Request message must have device id.")
    }
    if (!request.hasMessageId()) {
        throw IllegalArgumentException("Request must have a message id.")
    }
    if (!isOpened) {
        throw IllegalStateException("Session ${this} is closed.")
    }

    // await device response: the listener is added before the request goes out, so a quick
    // response is not missed
    var response = coroutineScope {
        // UNDISPATCHED runs this coroutine in the current thread up to its first suspension, which
        // is inside awaitMessage after addListener, so the listener is registered before send
        // runs.
        val awaiting = async(start = CoroutineStart.UNDISPATCHED) {
            // If no matching message arrives within 30 seconds, withTimeout throws
            // TimeoutCancellationException out of execute, and the cancellation handler removes
            // the listener.
            withTimeout(30.seconds) {
                awaitMessage(this@execute) { msg ->
                    msg.hasDeviceId() && msg.deviceId == request.deviceId &&
                            msg.hasMessageId() && msg.messageId == request.messageId
                }
            }
        }
        // If send throws, coroutineScope cancels awaiting, which removes the listener, and then
        // rethrows the send error.
        this@execute.send(request) // send request
        awaiting.await()
    }

    if (!response.hasDeviceResponse()) {
        throw IllegalStateException("UCS respond with empty 'deviceResponse'.")
    }
    if (!response.deviceResponse.hasCode()) {
        throw IllegalStateException("UCS respond with empty 'deviceResponse.code'.")
    }
    // Example: STATUS_OK returns normally; STATUS_LICENSE_CONSTRAINT throws LicenseConstraint; any
    // other code, listed or not, throws UcsException.General with the response status field, or
    // null when it is absent.
    when (response.deviceResponse.code) {

        STATUS_OK -> {
            // normal completion, do nothing
        }

        STATUS_LICENSE_CONSTRAINT -> {
            throw LicenseConstraint(
                if (response.deviceResponse.hasStatus()) response.deviceResponse.status else null
            )
        }

        // These codes end the same way as the else branch below.
        STATUS_FAILED, STATUS_INVALID_COMMAND, STATUS_INVALID_PARAM, STATUS_INVALID_SESSION_ID, STATUS_IN_PROGRESS,
        STATUS_ALTIMETER_REQUIRED -> {
            throw UcsException.General(
                if (response.deviceResponse.hasStatus()) response.deviceResponse.status else null
            )
        }

        else -> {
            throw UcsException.General(
                if (response.deviceResponse.hasStatus()) response.deviceResponse.status else null
            )
        }
    }
}

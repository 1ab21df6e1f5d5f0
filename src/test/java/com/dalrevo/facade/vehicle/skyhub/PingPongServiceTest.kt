/*
 * Runs PingPongService against an in-memory link to check which pongs connect it. The sender
 * decodes each ping it is given and queues that ping's timestamp on pings. The test answers by
 * emitting pong bytes on incoming, either echoing a queued timestamp or not, and then watches
 * remoteState. Pings go out every 300 ms and a pong is awaited for 200 ms, so each answer meets
 * the next ping.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.OnboardMessageReceiver
import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.pongMessage
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.PingMessage
import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The version check of the skyhub link: which pong connects, and what a new version does.
 */
class PingPongServiceTest {

    /**
     * The channel is unlimited, so sending a ping never waits on the test; receive() hands the
     * timestamps over in the order they were sent.
     */
    private val pings = Channel<Long>(Channel.UNLIMITED)
    /**
     * The extra buffer lets the test emit pongs without waiting for the service's collector to
     * take each one.
     */
    private val incoming = MutableSharedFlow<OnboardMessage>(extraBufferCapacity = 10)

    private val service = PingPongService(
        object : OnboardMessageSender {
            override val packageMaxSizeBytes = 100
            override suspend fun sendMessage(message: OnboardMessage) {
                // Only the timestamp of each ping is kept; it is what a valid pong must echo.
                pings.send(PingMessage.deserialize(message.payload).timestamp)
            }
        },
        object : OnboardMessageReceiver {
            override val input = incoming
        },
        pingInterval = 300.milliseconds,
        pongTimeout = 200.milliseconds,
    )

    private suspend fun answer(timestamp: Long, version: Version) {
        // The pong is turned into bytes and parsed back, the form in which the receiver delivers
        // messages.
        incoming.emit(OnboardMessage.parseMessage(pongMessage(timestamp, version).generateByteArray()))
    }

    /**
     * Waits for the first Connected state and returns the version it carries.
     */
    private suspend fun connectedVersion(): Version =
        (service.remoteState.first { it is PingPongService.RemoteState.Connected } as PingPongService.RemoteState.Connected)
            .protocolVersion

    @Test
    fun onlyTheEchoOfThePingConnectsAndAnotherVersionReconnects() = runBlocking {
        // The service is stopped in finally, even when the timeout or an assertion fails.
        service.start()
        try {
            withTimeout(10.seconds) {
                // A pong for some other ping is no answer.
                val first = pings.receive()
                // The timestamp is one less than the ping's, so no valid pong comes within the 200
                // ms timeout, and the first known state must be NotConnected.
                answer(first - 1, Version(0, 4))
                assertSame(
                    PingPongService.RemoteState.NotConnected,
                    service.remoteState.first { it != PingPongService.RemoteState.Unknown },
                )

                // Answering the next ping with its own timestamp connects at 0.4.
                answer(pings.receive(), Version(0, 4))
                assertEquals(Version(0, 4), connectedVersion())

                // The skyhub comes back with another version: the link drops, then takes it.
                answer(pings.receive(), Version(0, 5))
                // A pong with version 0.5 while connected at 0.4 first moves the state to
                // NotConnected.
                assertSame(
                    PingPongService.RemoteState.NotConnected,
                    service.remoteState.first { it !is PingPongService.RemoteState.Connected },
                )
                // The next echo carrying 0.5 connects again, now reporting version 0.5.
                answer(pings.receive(), Version(0, 5))
                assertEquals(Version(0, 5), connectedVersion())
            }
        } finally {
            service.stop()
        }
    }
}

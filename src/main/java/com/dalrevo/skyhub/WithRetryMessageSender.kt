package com.dalrevo.skyhub

import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements retrying of message sending by [sender] [OnboardMessageSender].
 *
 * [isFatalError] determines is error fatal or not. In case of a fatal error, [sendMessage] (including retrying)
 * will fail immediate. In case of timeout, error is never considered as fatal and sending is retried
 * until the retries are exhausted.
 */
internal class WithRetryMessageSender(
    private val sender: OnboardMessageSender,
    private val retryCount: Int,
    private val timeout: Duration = 5.seconds,
    private val isFatalError: (Throwable) -> Boolean
) : OnboardMessageSender by sender {

    /**
     * Makes at most retryCount + 1 attempts: with retryCount = 2, three sends happen before the
     * last error is rethrown.
     */
    override suspend fun sendMessage(message: OnboardMessage) {
        var remainingRetries = retryCount
        do {
            try {
                if (remainingRetries < retryCount) {
                    // The counter counts retries, not attempts: retryCount = 3 with one failure
                    // logs "attempt 1 from 3".
                    log.debug("Retrying to send message #{} (attempt {} from {}).", message.diagnosticId, retryCount - remainingRetries, retryCount)
                }
                withTimeout(timeout) {
                    sender.sendMessage(message)
                }
                return
            } catch (e: TimeoutCancellationException) {
                if (remainingRetries == 0) throw e
                remainingRetries--
            } catch (e: Throwable) {
                val isLast = remainingRetries == 0
                if (isLast || isFatalError(e)) {
                    throw e
                }
                remainingRetries--
            }
        } while (true)
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(WithRetryMessageSender::class.java)
    }
}

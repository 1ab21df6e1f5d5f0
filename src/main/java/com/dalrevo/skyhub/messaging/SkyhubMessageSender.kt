/*
 * Cuts an outgoing message into chunks that fit the onboard link and sends them in order as
 * COMMAND onboard messages, suspending on each send. An optional progress callback is rate-limited
 * by isTimeForProgress, and its errors are logged without stopping the transfer.
 */
package com.dalrevo.skyhub.messaging

import com.dalrevo.skyhub.OnboardMessageSender
import com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages.VsmToSkyhubMessage
import com.dalrevo.skyhub.protocol.onboard.MessageKind
import com.dalrevo.skyhub.protocol.onboard.OnboardMessage
import com.dalrevo.skyhub.protocol.onboard.PayloadMessage
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SkyhubMessageSender(private val toOnboardDevice: OnboardMessageSender) {
    private val logger: Logger = LoggerFactory.getLogger(SkyhubMessageSender::class.java)

    suspend fun send(msg: VsmToSkyhubMessage, onProgress: ((Float) -> Unit)? = null) {
        // The chunk limit is 4 below the device's maximum package size, so a maximum of 256 gives
        // 252. Chunking runs outside the try, so a failure here is not logged by this method.
        val messages = msg.getChunks(toOnboardDevice.packageMaxSizeBytes - 4)
        logger.trace("Sending {} to Skyhub.", msg)
        logger.trace("${messages.size} chunks created.")

        // Starting at 0 means the first chunk always reports, because the current clock is far
        // more than 200 ms past zero.
        var lastReport: Long = 0
        try {
            messages.forEachIndexed { index, message: PayloadMessage ->
                toOnboardDevice.sendMessage(OnboardMessage(MessageKind.Outgoing.COMMAND, message.generateArray(), message.diagnosticId))
                if (onProgress != null && isTimeForProgress(lastReport)) {
                    lastReport = System.currentTimeMillis()
                    try {
                        // Reports the share of chunks sent before this one. With 5 chunks the
                        // values run from 0.0 to 0.8 and never reach 1.0. With no chunks the
                        // callback is never called.
                        onProgress(index.toFloat() / messages.size)
                    } catch (e: Exception) {
                        logger.error("The 'onProgress' raised an error unexpectedly.")
                    }
                }
            }
        } catch (e: Throwable) {
            logger.error("Failed to send $msg.", e)
            // Rethrows every throwable, including coroutine cancellation, so callers still see the
            // failure.
            throw e
        }
        logger.debug("{} sent.", msg)
    }

    private fun isTimeForProgress(lastReport: Long): Boolean {
        val currentTime: Long = System.currentTimeMillis()
        return currentTime - lastReport > 200
    }
}

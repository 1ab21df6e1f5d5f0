/*
 * The contract for outgoing messages that convert themselves into payload chunks for a given
 * maximum chunk size in bytes.
 */
package com.dalrevo.skyhub.messaging.vsm_to_skyhub_messages

import com.dalrevo.skyhub.protocol.onboard.PayloadMessage

interface VsmToSkyhubMessage {
    fun getChunks(chunkMaxSizeBytes: Int): List<PayloadMessage>
}

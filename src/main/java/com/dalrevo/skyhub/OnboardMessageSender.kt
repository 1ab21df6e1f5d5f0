/*
 * Sends onboard messages and reports the largest package size in bytes.
 */
package com.dalrevo.skyhub

import com.dalrevo.skyhub.protocol.onboard.OnboardMessage

interface OnboardMessageSender {
    val packageMaxSizeBytes: Int
    suspend fun sendMessage(message: OnboardMessage)
}

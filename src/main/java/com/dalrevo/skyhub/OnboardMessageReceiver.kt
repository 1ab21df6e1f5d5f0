/*
 * Exposes a stream of incoming onboard messages as a Flow.
 */
package com.dalrevo.skyhub

import com.dalrevo.skyhub.protocol.onboard.OnboardMessage

import kotlinx.coroutines.flow.Flow

interface OnboardMessageReceiver {
    val input: Flow<OnboardMessage>
}

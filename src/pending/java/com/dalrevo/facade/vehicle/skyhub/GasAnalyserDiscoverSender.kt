/*
 * Each call asks the wrapped Skyhub to discover an onboard message sender and returns it.
 */
package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.skyhub.OnboardMessageSender

internal class GasAnalyserDiscoverSender(private val receiver: Skyhub) : suspend () -> OnboardMessageSender {
    override suspend fun invoke(): OnboardMessageSender = receiver.discoverSender()
}

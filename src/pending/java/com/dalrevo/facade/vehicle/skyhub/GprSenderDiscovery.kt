/*
 * Exposes the Skyhub's sender discovery as a callable suspend object.
 */
package com.dalrevo.facade.vehicle.skyhub

internal class GprSenderDiscovery(private val skyhub: Skyhub) {
    suspend operator fun invoke() = skyhub.discoverSender()
}

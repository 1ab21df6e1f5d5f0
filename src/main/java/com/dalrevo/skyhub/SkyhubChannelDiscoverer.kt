/*
 * Suspending discovery of an onboard message channel, which may yield null.
 */
package com.dalrevo.skyhub

interface SkyhubChannelDiscoverer {
    suspend fun discover(): OnboardMessageChannel?
}

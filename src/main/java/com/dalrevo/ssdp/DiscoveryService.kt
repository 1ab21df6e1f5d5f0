/*
 * Defines a discovery contract whose advertiseService returns a closeable advertising handle, plus
 * a factory building SsdpService on a multicast group and port defaulting to SsdpConstants.
 */
package com.dalrevo.ssdp

import java.io.IOException

interface DiscoveryService {
    interface Advertising : AutoCloseable


    @Throws(IOException::class)
    fun advertiseService(
        serviceType: String,
        location: String
    ): Advertising
}

fun ssdpService(
    groupAddress: String = SsdpConstants.MULTICAST_GROUP_ADDRESS,
    port: Int = SsdpConstants.MULTICAST_PORT
): DiscoveryService = SsdpService(groupAddress, port)

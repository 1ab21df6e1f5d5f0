/*
 * Holds the group address and port, and creates a separate SsdpAdvertising for each
 * advertiseService call.
 */
package com.dalrevo.ssdp

import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SsdpService(val groupAddress: String, val port: Int) : DiscoveryService {

    companion object {
        val log: Logger = LoggerFactory.getLogger(SsdpService::class.java)
    }

    @Throws(IOException::class)
    override fun advertiseService(serviceType: String, location: String): DiscoveryService.Advertising {
        // Each call opens its own socket on the same port and starts its own loop, and the caller
        // must close the result.
        return SsdpAdvertising(this, serviceType, location)
    }

}

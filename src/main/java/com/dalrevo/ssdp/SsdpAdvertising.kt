/*
 * Repeatedly announces a service over SSDP by sending a NOTIFY "alive" datagram on every network
 * interface that is up and supports multicast. A background loop on the IO dispatcher rescans the
 * interfaces on each pass. For each interface it joins the group, sends the packet from that
 * interface's first IPv4 address, then leaves the group. It then waits a fixed delay before the
 * next pass. close cancels the loop and closes the socket, which every pass shares.
 */
package com.dalrevo.ssdp

import java.net.DatagramPacket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.security.SecureRandom

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.slf4j.event.Level

/**
 * Announcing starts in the constructor, so creating an instance begins sending at once and only
 * close stops it.
 */
internal class SsdpAdvertising(service: SsdpService, serviceType: String, location: String) : DiscoveryService.Advertising {

    /**
     * Resolved once at construction, so a host name that cannot be resolved throws from the
     * constructor.
     */
    private val groupAddress: InetAddress = InetAddress.getByName(service.groupAddress)
    /**
     * Drawn once, so every NOTIFY from this instance carries the same id, while each new instance
     * gets a fresh one.
     */
    private val serviceId = SecureRandom().nextLong()

    private val exceptionHandler = CoroutineExceptionHandler { _, exception -> SsdpService.log.error("Uncaught exception.", exception) }
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the handler logs
     * whatever escapes the loop.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + exceptionHandler)

    /**
     * Bound to the service port, so the datagrams that are sent leave from that port.
     */
    private val multicastSocket = MulticastSocket(service.port).apply {
        broadcast = true
        reuseAddress = true
    }

    // Last set of interfaces reported to the log
    private var foundInterfaces: List<NetworkInterface> = emptyList()

    init {
        coroutineScope.launch(Dispatchers.IO) {
            while (isActive) {
                // The list is rebuilt on every pass, so interfaces that appear or come up later
                // are picked up without a restart.
                val interfaces = NetworkInterface.getNetworkInterfaces()
                    .toList()
                    .filter { it.supportsMulticast() && it.isUp }

                // List equality compares the elements in order, so the same interfaces in a
                // different order are logged again.
                if (interfaces != foundInterfaces) {
                    SsdpService.log.atLevel(Level.DEBUG).log("Found network interfaces: {}", interfaces)
                    foundInterfaces = interfaces
                }

                for (networkInterface in interfaces) {
                    try {
                        // A plain (unicast) target, such as 127.0.0.1, has no group to join.
                        if (groupAddress.isMulticastAddress) multicastSocket.joinGroup(InetSocketAddress(groupAddress, service.port), networkInterface)
                    } catch (ex: Exception) {
                        SsdpService.log.error("Cannot join to multicast group {'groupAddress'=${groupAddress}, 'port'=${service.port}, 'netif'='${networkInterface}'}", ex)
                        // Skips sending on this interface; the leaveGroup in the later finally is
                        // not reached for it.
                        continue
                    }

                    SsdpService.log.atLevel(Level.TRACE).log(
                        "Multicast socket connected: {'groupAddress'=$groupAddress, 'port'=${service.port}, 'netif'='$networkInterface', 'broadcast'=${multicastSocket.broadcast}, 'isReusable'=${multicastSocket.reuseAddress}}"
                    )
                    try {
                        SsdpMessage
                            .Notify("${groupAddress.hostAddress}:${service.port}", NotifyType.Alive, serviceType, "ugcs:ssdp", serviceId, location)
                            .toDatagramBody()
                            .let { body ->
                                DatagramPacket(body, 0, body.size, groupAddress, service.port)
                            }
                            .also { datagramPacket ->
                                val inetAddress = networkInterface.inetAddresses.toList().filterIsInstance(Inet4Address::class.java).firstOrNull()
                                if (inetAddress == null) {
                                    SsdpService.log.atLevel(Level.TRACE).log("Network interface '{}' doesn't have IPv4 address. Skip.", networkInterface)
                                } else {
                                    // Selects the outgoing interface, so that each loop pass sends
                                    // the packet out through the current interface rather than the
                                    // default one.
                                    multicastSocket.setInterface(inetAddress)
                                    multicastSocket.send(datagramPacket)

                                    SsdpService.log.atLevel(Level.TRACE).log(
                                        "Send SSDP NOTIFY packet {'groupAddress'=$groupAddress, 'port'=${service.port}, 'netif'='$networkInterface''appLocation'='$location'}."
                                    )
                                }
                            }
                    } catch (ex: Throwable) {
                        SsdpService.log.error("Catch error while sending NOTIFY packets.", ex)
                    } finally {
                        // Leaving after every send lets the next pass join the group again on the
                        // same interface.
                        if (groupAddress.isMulticastAddress) multicastSocket.leaveGroup(InetSocketAddress(groupAddress, service.port), networkInterface)
                    }
                }

                // This is the suspension point where cancellation from close takes effect;
                // isActive is checked again at the top of the loop.
                delay(SsdpConstants.NotifyingDelay)
            }
        }
    }

    override fun close() {
        // The loop is cancelled before the socket closes; a send that is still in progress may
        // fail and is caught and logged by the loop.
        coroutineScope.cancel()
        try {
            multicastSocket.close()
        } catch (ex: Throwable) {
            SsdpService.log.error("Cannot close socket '$multicastSocket'", ex)
        }
    }

}

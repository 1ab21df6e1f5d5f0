/*
 * Keeps one SSDP advertisement per local IP address, each pointing clients at a TCP endpoint on
 * the given port. Two coroutines collect Wi-Fi state changes and network address events from the
 * network service, and open, replace or close advertisements in a map keyed by address. Every
 * access to that map is made while holding its lock, because both collectors run on the default
 * dispatcher and close may be called from another thread. Closing cancels the scope first and then
 * closes and clears the advertisements that remain.
 */
package com.dalrevo.companion.discovery

import com.dalrevo.companion.NetworkService
import com.dalrevo.companion.utils.log.logErrors
import com.dalrevo.ssdp.DiscoveryService
import com.dalrevo.ssdp.SsdpConstants
import com.dalrevo.ssdp.ssdpService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.InetAddress

internal class AdvertisementService(
    private val networkService: NetworkService,
    private val servicePort: Int,
    groupAddress: String = SsdpConstants.MULTICAST_GROUP_ADDRESS,
    groupPort: Int = SsdpConstants.MULTICAST_PORT,
) : AutoCloseable {

    /**
     * The SupervisorJob means a failure in one collector does not cancel the other.
     */
    private val _coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    private val _ssdpService = ssdpService(groupAddress, groupPort)
    /**
     * Holds the live advertisement for each address; an entry is closed before it is removed or
     * overwritten.
     */
    private val _advertisingForIpAddress = mutableMapOf<InetAddress, DiscoveryService.Advertising>()

    init {
        _coroutineScope.launch {
            networkService.wifiState.collect {
                Timber.d("Changed network state: $it.")
                synchronized(_advertisingForIpAddress) {
                when (it) {
                    is NetworkService.WifiState.Connected -> {
                        // If this address already has an advertisement, it is closed before being
                        // replaced, so a repeated Connected state never leaves an open
                        // advertisement outside the map.
                        _advertisingForIpAddress[it.ipAddress]?.let { advertisement ->
                            Timber.d("Stopping SSDP advertisement for location '${it.ipAddress}'.")
                            advertisement.close()
                        }
                        Timber.d("Starting SSDP advertisement for location '${it.ipAddress}'.")
                        _advertisingForIpAddress[it.ipAddress] = _ssdpService.advertiseService(
                            "ugcs:vsm",
                            "tcp://${it.ipAddress.hostAddress}:$servicePort",
                        )
                    }
                    is NetworkService.WifiState.NotConnected -> {
                        // Only the previous address is dropped; if it has no entry, nothing
                        // happens.
                        _advertisingForIpAddress[it.previousIpAddress]?.let { advertisement ->
                            Timber.d("Stopping SSDP advertisement with location '${it.previousIpAddress}'.")
                            advertisement.close()
                            _advertisingForIpAddress.remove(it.previousIpAddress)
                        }
                    }
                    // Unknown leaves every advertisement as it is.
                    NetworkService.WifiState.Unknown -> { }
                }
                }
            }
        }

        _coroutineScope.launch {
            networkService.networkEvent.collect {
                Timber.d("Received new network service event: $it")
                synchronized(_advertisingForIpAddress) {
                when (it) {
                    is NetworkService.NetworkEvent.AddressFound -> {
                        // Both collectors share the same keys, so an address reported by Wi-Fi
                        // state and by an event ends up with one advertisement, the later one.
                        _advertisingForIpAddress[it.ipAddress]?.let { advertisement ->
                            Timber.d("Stopping SSDP advertisement for location '${it.ipAddress}'.")
                            advertisement.close()
                        }
                        Timber.d("Starting SSDP advertisement for location '${it.ipAddress}'.")
                        _advertisingForIpAddress[it.ipAddress] = _ssdpService.advertiseService(
                            "ugcs:vsm",
                            "tcp://${it.ipAddress.hostAddress}:$servicePort",
                        )
                    }
                    is NetworkService.NetworkEvent.AddressLost -> {
                        // Only the lost address is dropped; advertisements for other addresses
                        // stay.
                        _advertisingForIpAddress[it.ipAddress]?.let { advertisement ->
                            Timber.d("Stopping SSDP advertisement with location '${it.ipAddress}'.")
                            advertisement.close()
                            _advertisingForIpAddress.remove(it.ipAddress)
                        }
                    }
                }
                }
            }
        }
    }

    override fun close() {
        // Cancelling stops both collectors; the advertisements still active are then closed.
        _coroutineScope.cancel()
        // Taking the lock waits for any update a collector has already begun, because cancel does
        // not interrupt a synchronized block.
        synchronized(_advertisingForIpAddress) {
            _advertisingForIpAddress.values.forEach { it.close() }
            _advertisingForIpAddress.clear()
        }
    }
}

/*
 * Tracks the device's IPv4 addresses and Wi-Fi connection in two polling loops, started at
 * construction. The first loop scans network interfaces about every five seconds and publishes
 * AddressFound and AddressLost events for addresses that appear or vanish. The second loop checks
 * the connectivity and Wi-Fi managers and moves the published WifiState between Unknown, Connected
 * and NotConnected. Both loops read and change the shared known-address set, so a Wi-Fi change can
 * alter what the next interface scan reports. The loops run until close cancels their common
 * scope.
 */
package com.dalrevo.companion

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.text.format.Formatter
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import timber.log.Timber

class NetworkService(context: Context) : AutoCloseable {

    /**
     * Unknown holds only until the Wi-Fi loop's first pass. NotConnected keeps the last address so
     * that later passes can carry it forward.
     */
    sealed class WifiState {
        object Unknown : WifiState()

        class Connected(val ipAddress: InetAddress) : WifiState() {
            override fun toString(): String = "Connected(ipAddress=$ipAddress)"
        }

        class NotConnected(val previousIpAddress: InetAddress?, val reason: String) : WifiState() {
            override fun toString(): String =
                "NotConnected(previousIpAddress=$previousIpAddress, reason='$reason')"
        }
    }

    /**
     * AddressEvent is sealed, so AddressFound and AddressLost are its only two kinds; each carries
     * the address it concerns.
     */
    sealed class NetworkEvent {
        sealed class AddressEvent(val ipAddress: InetAddress) : NetworkEvent() {
            override fun toString(): String = "AddressEvent(ipAddress=$ipAddress)"
        }

        class AddressFound(ipAddress: InetAddress) : AddressEvent(ipAddress) {
            override fun toString(): String = "AddressFound() " + super.toString()
        }

        class AddressLost(ipAddress: InetAddress) : AddressEvent(ipAddress) {
            override fun toString(): String = "AddressLost() " + super.toString()
        }
    }

    private val _coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Timber.e(exception, "Uncaught exception in Network Service coroutine scope.")
    }
    /**
     * SupervisorJob keeps a failure in one loop from cancelling the other loop, and the handler
     * logs the exception instead of crashing.
     */
    private val _coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + _coroutineExceptionHandler)

    private val _wifiState = MutableStateFlow<WifiState>(WifiState.Unknown)
    val wifiState = _wifiState.asStateFlow()

    /**
     * With replay = 1, a collector that subscribes late receives only the most recent event and
     * none of the earlier ones.
     */
    private val _networkEvent = MutableSharedFlow<NetworkEvent>(replay = 1)
    val networkEvent = _networkEvent.asSharedFlow()

    /**
     * A concurrent set is used because both loops read and modify it from IO dispatcher threads.
     */
    private val _knownAddresses: MutableSet<InetAddress> =
        java.util.Collections.newSetFromMap(java.util.concurrent.ConcurrentHashMap<InetAddress, Boolean>())

    /**
     * Names match as case-insensitive substrings, so an interface named "rmnet_data0" is skipped.
     */
    private val _excludedNetworkInterfacesName = listOf("dummy", "rmnet_data")

    init {
        _coroutineScope.launch {

            // The first scan logs found interfaces at debug level, later scans at verbose level.
            var isDebug = true

            delay(5.seconds)

            while (isActive) {
                val networkInterfaces = withContext(Dispatchers.IO) {
                    NetworkInterface.getNetworkInterfaces()
                }
                // Keeps interfaces that are up, multicast-capable, and not loopback, virtual,
                // point-to-point or excluded by name, and takes the first IPv4 address of each.
                // Collecting into a set means an address shared by two interfaces counts once.
                val addresses = java.util.Collections.list(networkInterfaces)
                    .filter { it.isLoopback.not() }
                    .filter { it.isUp }
                    .filter { it.isVirtual.not() }
                    .filter { it.isPointToPoint.not() }
                    .filter { it.supportsMulticast() }
                    .filterNot { networkInterface ->
                        _excludedNetworkInterfacesName.any { networkInterface.name.contains(it, ignoreCase = true) }
                    }
                    .mapNotNullTo(mutableSetOf()) { networkInterface ->
                        val inetAddress = java.util.Collections
                            .list(networkInterface.inetAddresses).filterIsInstance<Inet4Address>().firstOrNull()
                            ?: return@mapNotNullTo null.also {
                                Timber.d("There is no IPv4 address for network interface '$networkInterface'. Skip it.")
                            }
                        val logger: (String) -> Unit = if (isDebug) { Timber::d } else { Timber::v }
                        logger("Found interface {'interface'='${networkInterface.name}', 'address'='$inetAddress'} ")
                        inetAddress
                    }
                isDebug = false
                // An empty known set counts as the first scan, so every current address is
                // announced as found. If scans keep finding nothing, each pass comes back here and
                // emits nothing.
                if (_knownAddresses.isEmpty()) {
                    _knownAddresses.addAll(addresses)
                    _knownAddresses.forEach { inetAddress ->
                        _networkEvent.emit(NetworkEvent.AddressFound(inetAddress))
                    }
                }
                else {
                    // Addresses that appeared or disappeared since the previous scan.
                    val difference = (addresses - _knownAddresses) union (_knownAddresses - addresses)
                    // Example: known {A, B} and scanned {B, C} give a difference of {A, C}. C is
                    // then reported found and A lost. Equal sets give an empty difference, so the
                    // loop just waits.
                    if (difference.isEmpty()) {
                        delay(5.seconds)
                        continue
                    }

                    (difference - _knownAddresses).forEach { inetAddress ->
                        _networkEvent.emit(NetworkEvent.AddressFound(inetAddress))
                    }
                    (difference - addresses).forEach { inetAddress ->
                        _networkEvent.emit(NetworkEvent.AddressLost(inetAddress))
                    }

                    // The scan replaces the whole set. An address added by the Wi-Fi loop but
                    // missing from this scan has already been reported lost above.
                    _knownAddresses.clear()
                    _knownAddresses.addAll(addresses)
                }
                delay(5.seconds)
            }

        }
        _coroutineScope.launch {

            while (isActive) {

                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

                // Checks run in this order: no active network (retry in 5 s), Wi-Fi disabled (1
                // s), supplicant not COMPLETED (1 s). Only after all three pass is the address
                // read.
                val activeNetwork = connectivityManager.activeNetwork
                val connectionInfo = wifiManager.connectionInfo


                // The previous address is carried into NotConnected, and AddressLost for it is
                // emitted only on the pass that leaves the connected state.
                if (activeNetwork == null) {
                    val ipAddress = when (val current = _wifiState.value) {
                        is WifiState.Connected -> current.ipAddress
                        is WifiState.NotConnected -> current.previousIpAddress
                        WifiState.Unknown -> null
                    }
                    // AddressLost is emitted only on the pass that leaves Connected. Later
                    // NotConnected passes keep the address without repeating the event. Removing
                    // the address from the set means a scan that still sees it will report it
                    // found again.
                    if (ipAddress != null && _wifiState.value is WifiState.Connected) {
                        _knownAddresses.remove(ipAddress)
                        _networkEvent.emit(NetworkEvent.AddressLost(ipAddress))
                    }
                    _wifiState.emit(WifiState.NotConnected(ipAddress, "Not connected to WiFi."))
                    delay(5.seconds)
                    continue
                }

                if (wifiManager.isWifiEnabled.not()) {
                    // Same carry-over as the no-network case, but with a shorter retry.
                    val ipAddress = when (val current = _wifiState.value) {
                        is WifiState.Connected -> current.ipAddress
                        is WifiState.NotConnected -> current.previousIpAddress
                        WifiState.Unknown -> null
                    }
                    if (ipAddress != null && _wifiState.value is WifiState.Connected) {
                        _knownAddresses.remove(ipAddress)
                        _networkEvent.emit(NetworkEvent.AddressLost(ipAddress))
                    }
                    _wifiState.emit(WifiState.NotConnected(ipAddress, "Wi-Fi not enabled."))
                    delay(1.seconds)
                    continue
                }

                val supplicantState: SupplicantState = connectionInfo.supplicantState
                if (SupplicantState.COMPLETED != supplicantState) {
                    // Same carry-over again; the Wi-Fi association has not finished, so no address
                    // is read yet.
                    val ipAddress = when (val current = _wifiState.value) {
                        is WifiState.Connected -> current.ipAddress
                        is WifiState.NotConnected -> current.previousIpAddress
                        WifiState.Unknown -> null
                    }
                    if (ipAddress != null && _wifiState.value is WifiState.Connected) {
                        _knownAddresses.remove(ipAddress)
                        _networkEvent.emit(NetworkEvent.AddressLost(ipAddress))
                    }
                    _wifiState.emit(WifiState.NotConnected(ipAddress, "Supplicant state not completed."))
                    delay(1.seconds)
                    continue
                }

                val ipInt = connectionInfo.ipAddress
                val ipAddressStr = Formatter.formatIpAddress(ipInt)

                Timber.v("IP address resolved: '$ipAddressStr'.")

                val ipAddress = withContext(Dispatchers.IO) {
                    InetAddress.getByName(ipAddressStr)
                }

                // first() on a StateFlow returns the current value without waiting. An unchanged
                // address means there is nothing new to publish.
                val current = _wifiState.first()
                if (current is WifiState.Connected && current.ipAddress == ipAddress) {
                    delay(5.seconds)
                    continue
                }

                Timber.i("Resolved new IP address: '$ipAddressStr'.")

                // The address is added to the known set without an AddressFound event; the new
                // Connected state is what signals it.
                _knownAddresses.add(ipAddress!!)
                _wifiState.emit(WifiState.Connected(ipAddress))

                delay(5.seconds)

            }

        }
    }

    /**
     * Cancelling the scope stops both loops at their next suspension. No new scope is created
     * afterwards, so a closed instance stays stopped.
     */
    override fun close() {
        _coroutineScope.cancel()
    }

}

/*
 * Checks that AdvertisementService announces the VSM port with an SSDP NOTIFY over UDP. A loopback
 * socket stands where the multicast group would be, so the test can receive the packet.
 */
package com.dalrevo.companion.discovery

import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.NetworkService
import com.dalrevo.ssdp.NotifyType
import com.dalrevo.ssdp.SsdpMessage
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdvertisementServiceTest {

    @Test
    fun `the VSM port is advertised with an SSDP NOTIFY to the configured target`() {
        // The socket is created unbound so the reuse option can be set before the bind.
        DatagramSocket(null).use { listener ->
            listener.reuseAddress = true
            listener.bind(InetSocketAddress("127.0.0.1", 0))
            // A 20 s timeout makes receive throw instead of blocking forever if nothing is sent.
            listener.soTimeout = 20_000
            val networkService = NetworkService(ApplicationProvider.getApplicationContext())

            // The service is pointed at the listener's loopback port, and the first packet it
            // sends is the one checked.
            AdvertisementService(networkService, servicePort = 54322, groupAddress = "127.0.0.1", groupPort = listener.localPort).use {
                val packet = DatagramPacket(ByteArray(1024), 1024)
                listener.receive(packet)

                val notify = SsdpMessage.parseSsdpMessage(packet.data, packet.length) as SsdpMessage.Notify
                assertEquals("127.0.0.1:${listener.localPort}", notify.host)
                assertEquals(NotifyType.Alive, notify.nts)
                assertEquals("ugcs:vsm", notify.nt)
                // The location may carry any IPv4 address the network service picks, but it must
                // end in the advertised port 54322.
                assertTrue(notify.location, Regex("tcp://[0-9.]+:54322").matches(notify.location))
            }
            networkService.close()
        }
    }
}

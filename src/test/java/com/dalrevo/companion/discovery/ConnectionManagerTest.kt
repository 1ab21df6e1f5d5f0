package com.dalrevo.companion.discovery

import android.content.Context

import androidx.test.core.app.ApplicationProvider

import java.net.InetAddress
import java.net.InetSocketAddress

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import ucs.vsm.sdk.ConnectionAcceptor
import ucs.vsm.sdk.ConnectionState
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.UcsFacade
import ucs.vsm.sdk.model.VehicleType
import ucs.vsm.sdk.model.VehiclePlatform
import com.dalrevo.vsm.telemetry.VehicleTelemetry

/**
 * The primary-server policy: the first compatible station becomes the primary one, others are
 * refused while it is there, and choosing another server moves the primary to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectionManagerTest {

    /** The station facade as the manager reads it: not connected until a test says so. */
    private class NotConnectedFacade : UcsFacade {
        override val connectionState = MutableStateFlow<ConnectionState>(ConnectionState.NotConnected)
        override val events = MutableSharedFlow<UcsFacade.Event>()
        override val connectionAcceptor: ConnectionAcceptor? = null
        override fun register(sn: String, platform: VehiclePlatform, telemetry: VehicleTelemetry, vehicleType: VehicleType) = Unit
        override fun unregisterVehicle(sn: String) = Unit
        override fun unregisterAllVehicles() = Unit
        override fun close() = Unit
    }

    private val facade = NotConnectedFacade()
    private lateinit var manager: ConnectionManager

    @Before
    fun setUp() {
        startKoin { modules(module { single<UcsFacade> { facade } }) }
        manager = ConnectionManager(ApplicationProvider.getApplicationContext<Context>(), PeerVersion(6, 0, 0))
    }

    @After
    fun tearDown() {
        manager.close()
        stopKoin()
    }

    private fun peer(host: String, name: String?, version: PeerVersion = PeerVersion(6, 1, 0)) =
        UcsFacade.PeerInfo(version, InetSocketAddress(InetAddress.getByName(host), 3334), name)

    /** Asks until the manager has loaded its preserved primary server and can answer. */
    private fun answer(peer: UcsFacade.PeerInfo): ConnectionAcceptor.Result {
        repeat(500) {
            try {
                return manager.shouldConnectTo(peer)
            } catch (_: IllegalStateException) {
                Thread.sleep(10)
            }
        }
        return manager.shouldConnectTo(peer)
    }

    @Test
    fun theFirstCompatibleStationBecomesPrimaryAndOthersAreRefused() {
        val tooOld = answer(peer("10.0.0.9", "Old station", PeerVersion(5, 2, 0)))
        assertTrue(tooOld is ConnectionAcceptor.Result.Rejected)

        assertEquals(ConnectionAcceptor.Result.Accepted, answer(peer("10.0.0.1", "Station A")))
        assertEquals("Station A", manager.primaryServer.value?.name)
        assertTrue(answer(peer("10.0.0.2", "Station B")) is ConnectionAcceptor.Result.Rejected)
    }

    @Test
    fun choosingAnotherServerAcceptsOnlyThatOne() {
        assertEquals(ConnectionAcceptor.Result.Accepted, answer(peer("10.0.0.1", "Station A")))
        manager.setServerAsPrimary(
            ConnectionManager.PrimaryServerIdentity(InetAddress.getByName("10.0.0.2"), "Station B")
        )

        assertTrue(answer(peer("10.0.0.1", "Station A")) is ConnectionAcceptor.Result.Rejected)
        assertEquals(ConnectionAcceptor.Result.Accepted, answer(peer("10.0.0.2", "Station B")))
    }

    @Test
    fun afterThePrimaryDropsOnlyItsAddressIsAcceptedAgain() {
        val primary = peer("10.0.0.1", "Station A")
        assertEquals(ConnectionAcceptor.Result.Accepted, answer(primary))

        // Once the drop is seen, another station is refused as not primary (no longer as "already
        // connected"), and the primary's address is taken back, under any name.
        val other = peer("10.0.0.2", "Station B")
        val deadline = System.currentTimeMillis() + 10_000
        while ((answer(other) as ConnectionAcceptor.Result.Rejected).reason.description != "Not a primary server.") {
            assertTrue(System.currentTimeMillis() < deadline)
            // The link comes up and drops, again until the manager has seen both.
            facade.connectionState.value = ConnectionState.Connected(primary) {}
            Thread.sleep(50)
            facade.connectionState.value = ConnectionState.NotConnected
            Thread.sleep(50)
        }
        assertEquals(ConnectionAcceptor.Result.Accepted, answer(peer("10.0.0.1", "Renamed station")))
    }
}

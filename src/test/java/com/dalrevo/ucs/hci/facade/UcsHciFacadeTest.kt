/*
 * Runs UcsHciFacade against the HciServerStub built by StationFixtures on the loopback address;
 * each test instance gets its own station, which is closed along with every facade after the test.
 * The facade helper feeds credentials and host in as flows and blocks until the host has been
 * taken. The request helper runs each suspending call on a blocking runner bounded by 20 seconds.
 * The tests cover reporting of a failed login, listing of missions and routes with platform
 * filtering, route processing, elevation tiles, licence state, transfer reporting, profiles and a
 * refused request.
 */
package com.dalrevo.ucs.hci.facade

import com.dalrevo.companion.offline.route.ErrorRegexes
import com.dalrevo.companion.offline.route.RouteTransferReporter
import com.dalrevo.ucs.proto.DomainProto
import com.dalrevo.ucs.proto.DomainProto.PayloadProfile
import java.net.InetAddress
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ucs.stub.hci.StationFixtures
import ucs.stub.hci.StationFixtures.MAVIC_ROUTE_ID
import ucs.stub.hci.StationFixtures.MISSION_ID
import ucs.stub.hci.StationFixtures.M300_ROUTE_ID

/**
 * The HCI facade against the station stand-in on loopback: each request connects, authorises,
 * logs in and asks.
 */
class UcsHciFacadeTest {

    /**
     * The station starts on an ephemeral port, which the facades read from station.port.
     */
    private val station = StationFixtures.station()
    /**
     * Every facade made is collected here, so tearDown closes them before it closes the station.
     */
    private val facades = mutableListOf<UcsHciFacade>()

    @After
    fun tearDown() {
        facades.forEach { it.close() }
        station.close()
    }

    /**
     * A facade that has taken the credentials before it learns the host, so no request goes out
     * with the default credentials.
     */
    private fun facade(password: String = StationFixtures.PASSWORD): UcsHciFacade {
        // Completed once the facade has collected the credentials; emit returns only after the
        // collector has taken the value.
        val credentialsTaken = CompletableDeferred<Unit>()
        val hostSet = CompletableDeferred<Unit>()
        val credentials = flow {
            emit(IUcsHciFacade.Credentials(StationFixtures.USER, password))
            credentialsTaken.complete(Unit)
        }
        val host = flow {
            // The host is withheld until the credentials have been taken, so the first request
            // already carries the given password.
            credentialsTaken.await()
            emit(InetAddress.getLoopbackAddress())
            hostSet.complete(Unit)
        }
        return UcsHciFacade(host, credentials, station.port).also {
            facades += it
            // Waits up to 5 s for the host to be taken, so that a test's first request never
            // starts before the facade knows where to connect.
            runBlocking { withTimeout(5.seconds) { hostSet.await() } }
        }
    }

    /**
     * Bounds each facade call at 20 s, so a stalled exchange fails the test instead of hanging it.
     */
    private fun <T> request(block: suspend () -> T): T = runBlocking { withTimeout(20.seconds) { block() } }

    @Test
    fun `a wrong password is reported as an authentication failure, the right one logs in`() {
        val refused = facade(password = "wrong")
        val reported = runBlocking {
            // UNDISPATCHED starts the collection of exception immediately, so it is already
            // waiting when getMissions fails.
            val reported = async(start = CoroutineStart.UNDISPATCHED) { refused.exception.first() }
            // The call itself fails with HciFacadeException.General; the reason is checked through
            // the reported exception's message.
            val thrown = runCatching { withTimeout(20.seconds) { refused.getMissions() } }.exceptionOrNull()
            assertTrue(thrown is HciFacadeException.General)
            reported.await()
        }
        assertTrue(ErrorRegexes.AuthenticationFailed.regex.containsMatchIn(reported.message!!))

        // A fresh facade with the default password logs in and sees the fixture's single mission.
        assertEquals(listOf("Quarry survey"), request { facade().getMissions() }.map { it.name })
    }

    @Test
    fun `a mission with two routes is listed, its routes filtered by platform and fetched in full`() {
        val facade = facade()
        // single() holds because the fixture station holds exactly one mission.
        val mission = request { facade.getMissions() }.single()
        assertEquals(listOf(M300_ROUTE_ID, MAVIC_ROUTE_ID), mission.routesList.map { it.id })

        // Filtering by platform code keeps only the M300 route; with no platform, both routes come
        // back.
        assertEquals(listOf(M300_ROUTE_ID), request { facade.getRoutes(MISSION_ID, "DjiMatrice300RTK") }.map { it.id })
        assertEquals(2, request { facade.getRoutes(MISSION_ID) }.size)

        // The route names its mission by id only, and the mission is asked for by that id.
        val route = request { facade.getRoute(MAVIC_ROUTE_ID) }
        // The route's mission carries only its id, which the test at 297 contrasts with a mission
        // that holds a route.
        assertTrue(route.mission.isStub())
        assertEquals("Quarry survey", request { facade.getMission(route.mission.id) }.name)
    }

    @Test
    fun `a mission that holds a route is not a stub`() {
        assertFalse(DomainProto.Mission.newBuilder().setId(1).addRoutes(DomainProto.Route.getDefaultInstance()).build().isStub())
    }

    @Test
    fun `processing, elevation, the licence and the transfer report go through the session`() {
        val facade = facade()
        val route = request { facade.getRoute(M300_ROUTE_ID) }

        val processed = request { facade.processRoute(route) }
        // The fixture's M300 segments hold 6 and 3 actions, and processing leaves those counts
        // unchanged.
        assertEquals(listOf(6, 3), processed.segmentsList.map { it.optimizedActionsCount })
        // 111 m north in the first segment at 5 m/s, 122 m east in the second at 8 m/s.
        assertEquals(111.0, processed.getSegments(0).estimatedDistance, 1.0)
        // 122 m at 8 m/s is 15.25 s, checked within 0.2 s.
        assertEquals(122.0 / 8, processed.getSegments(1).estimatedTime, 0.2)

        // Only the tile under the box comes back.
        val (lat, lon) = StationFixtures.waypoints[0]
        // A box of ±0.0002° around the first waypoint (about ±22 m north-south) stays inside one
        // tile, and the fixture's second tile lies 20 tiles east.
        val box = 0.0002
        val elevation = request {
            facade.getElevationData(
                StationFixtures.rad(lat - box), StationFixtures.rad(lon - box),
                StationFixtures.rad(lat + box), StationFixtures.rad(lon + box)
            )
        }.single()
        assertEquals(listOf(StationFixtures.tileOf(lat, lon).first), elevation.tilesList.map { it.easting })

        // The station reports no activated licence.
        assertFalse(request { facade.isLicenseActivated() })

        // The library reports a transfer in the background.
        RouteTransferReporter(facade).report(M300_ROUTE_ID)
        // report returns before the station has recorded the transfer, so this polls every 10 ms
        // within the 20 s bound.
        request { while (station.transferredRoutes.isEmpty()) delay(10) }
        assertEquals(listOf(M300_ROUTE_ID), station.transferredRoutes)
    }

    @Test
    fun `payload profiles are fetched by id and vehicle profiles listed`() {
        // The profiles are added before the facade is made, so its first requests see them.
        station.addPayloadProfile(PayloadProfile.newBuilder().setId(7).setName("Survey camera").build())
        // Reuses the vehicle profile carried by a fixture route, with platform code
        // DjiMatrice300RTK.
        station.addVehicleProfile(StationFixtures.route(1, "", "DjiMatrice300RTK").vehicleProfile)
        val facade = facade()

        assertEquals("Survey camera", request { facade.getPayloadProfile(7) }.name)
        assertEquals(listOf("DjiMatrice300RTK"), request { facade.getVehicleProfiles() }.map { it.platform.code })
    }

    @Test
    fun `a request the station refuses fails with its reason`() {
        // Route 99 is not in the fixture; the station's reason text becomes the exception message.
        val thrown = runCatching { request { facade().getRoute(99) } }.exceptionOrNull()
        assertTrue(thrown is HciFacadeException.General)
        assertEquals("Route #99 not found.", thrown!!.message)
    }
}

/*
 * Tests RouteLibrary against a local station from StationFixtures and temporary folders. setUp
 * logs a UcsHciFacade in through a host flow and a credentials flow, then starts Koin with the
 * route module, the facade, a RouteMappingService, a RouteTransferReporter and the library. Tests
 * reach these singletons through the local get, and pull routes through pull. The three tests
 * cover pulling and opening a route, choosing the start waypoint, and deleting and clearing.
 * tearDown stops Koin before closing the facade and the station.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.adapters.toFacadeObject
import com.dalrevo.companion.route.MissionRepository
import com.dalrevo.companion.route.Progress
import com.dalrevo.companion.route.RouteInfoRepository
import com.dalrevo.companion.route.TrackRepository
import com.dalrevo.companion.route.routeModule
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.TurnType
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.hci.facade.UcsHciFacade
import com.dalrevo.ucs.proto.DomainProto
import java.net.InetAddress
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import ucs.stub.hci.StationFixtures

/**
 * The offline route library over the station stand-in and a storage folder: pulling a route with
 * its elevation, opening it, choosing where it starts, deleting and clearing.
 */
class RouteLibraryTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val station = StationFixtures.station()
    private lateinit var facade: UcsHciFacade

    @Before
    fun setUp() {
        // The host flow waits for credentialsTaken, so credentials always come first. hostSet
        // tells setUp that both are in.
        val credentialsTaken = CompletableDeferred<Unit>()
        val hostSet = CompletableDeferred<Unit>()
        facade = UcsHciFacade(
            flow { credentialsTaken.await(); emit(InetAddress.getLoopbackAddress()); hostSet.complete(Unit) },
            flow { emit(IUcsHciFacade.Credentials(StationFixtures.USER, StationFixtures.PASSWORD)); credentialsTaken.complete(Unit) },
            station.port,
        )
        // setUp blocks for up to 5 s until the facade has its host.
        runBlocking { withTimeout(5.seconds) { hostSet.await() } }
        // RouteMappingService gets its own folder, apart from the routes folder.
        val mapping = folder.newFolder("mapping")
        startKoin {
            modules(
                routeModule(folder.newFolder("routes")),
                module {
                    single<IUcsHciFacade> { facade }
                    single { RouteMappingService(mapping) }
                    single { RouteTransferReporter(get()) }
                    single { RouteLibrary() }
                },
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        facade.close()
        station.close()
    }

    /**
     * Reads a singleton from the global Koin context that setUp started, by its reified class.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    /** Pulls the route the way the station's `route_lib_pull` command asks for it: by id alone. */
    private fun pull(id: Int, stages: MutableList<RouteLibrary.RoutePullingStage> = mutableListOf()) = runBlocking {
        withTimeout(20.seconds) {
            // The route proto carries only the id, so the library has to fetch the rest from the
            // station. The stage of each progress report is appended to stages.
            get<RouteLibrary>().pullRoute(DomainProto.Route.newBuilder().setId(id).build()) { stages += it.stage }
        }
    }

    @Test
    fun `a pulled route is stored with mission, elevation and track, reported to the station and opens`() {
        val stages = mutableListOf<RouteLibrary.RoutePullingStage>()
        val pulled = pull(StationFixtures.M300_ROUTE_ID, stages)
        // Each stage is reported once, in this order: processing, then downloading elevations.
        assertEquals(
            listOf(RouteLibrary.RoutePullingStage.ProcessingRoute, RouteLibrary.RoutePullingStage.DownloadingElevations),
            stages
        )

        val library = get<RouteLibrary>()
        // The fixture mission is converted to the facade type so it can be looked up in the
        // library.
        val mission = StationFixtures.mission.toFacadeObject()
        assertTrue(library.contains(mission))
        assertEquals("Quarry survey", get<MissionRepository>().list().single().name)
        assertEquals(listOf(pulled.guid), get<RouteInfoRepository>().list(mission).map { it.guid })
        // A newly pulled route's track starts at progress 0.
        assertEquals(Progress(0f), get<TrackRepository>().getTrack(pulled).progress.value)

        // Opening by station id also publishes the route as openedRoute.
        val opened = library.open(RouteLibrary.RouteIdentifier.UcsId(StationFixtures.M300_ROUTE_ID))
        assertEquals(opened, library.openedRoute.value)
        // The fixture route has 3 moves.
        assertEquals(3, opened.route.missionActions.filterIsInstance<MissionAction.Move>().size)
        // The elevation downloaded for the route's area answers under its waypoints.
        val (lat, lon) = StationFixtures.waypoints[1]
        // Fixture coordinates are in degrees and are converted to radians for the elevation
        // service. The answer must be within 0.5 of the fixture ground elevation.
        assertEquals(
            StationFixtures.GROUND_ELEVATION,
            opened.elevationService.getGroundElevation(StationFixtures.rad(lat), StationFixtures.rad(lon))!!,
            0.5
        )

        // The transfer report runs in the background.
        runBlocking {
            // Polls every 50 ms, for up to 10 s, until the station has recorded a transfer.
            withTimeout(10.seconds) { while (station.transferredRoutes.isEmpty()) delay(50) }
        }
        // The transfer is reported exactly once, for the pulled route.
        assertEquals(listOf(StationFixtures.M300_ROUTE_ID), station.transferredRoutes.toList())

        library.closeRoute()
        assertNull(library.openedRoute.value)
        // The MAVIC route was never pulled in this test, so opening it throws.
        assertThrows(NoSuchElementException::class.java) {
            library.open(RouteLibrary.RouteIdentifier.UcsId(StationFixtures.MAVIC_ROUTE_ID))
        }
    }

    @Test
    fun `the start waypoint is any but the last, and the route is cut there`() {
        pull(StationFixtures.M300_ROUTE_ID)
        val opened = get<RouteLibrary>().open(RouteLibrary.RouteIdentifier.UcsId(StationFixtures.M300_ROUTE_ID))
        val waypoints = opened.route.missionActions.filterIsInstance<MissionAction.Move>()

        // With 3 waypoints, the selectable numbers count from 1 and leave out the last, so they
        // run 1..2. Both 0 and 3 give null.
        assertEquals(1..2, opened.selectableWaypointNumbers)
        assertNull(opened.startFromWaypoint(0))
        assertNull(opened.startFromWaypoint(3))

        val fromFirst = opened.startFromWaypoint(1)!!.transform(opened)
        // Starting from waypoint 1 leaves the route's actions unchanged.
        assertEquals(opened.route.missionActions, fromFirst.route.missionActions)

        val fromSecond = opened.startFromWaypoint(2)!!.transform(opened)
        val cutWaypoints = fromSecond.route.missionActions.filterIsInstance<MissionAction.Move>()
        // Starting from waypoint 2 drops the first waypoint and keeps the other two in order.
        assertEquals(waypoints.drop(1).map { it.location }, cutWaypoints.map { it.location })
        // The restart waypoint is a full stop, and each waypoint maps back to the library route.
        assertEquals(TurnType.StopAndTurn, cutWaypoints.first().turnType)
        // Cut waypoints 0 and 1 map back to library waypoints 1 and 2, counted from 0.
        assertEquals(listOf(1, 2), cutWaypoints.indices.map { fromSecond.indexMap.getParentWaypointIndex(it) })

        // A start inside the first leg stops at a breakpoint on the leg, then flies the rest.
        val fromBreakpoint = StartFrom.progress(Progress(0.2f)).transform(opened)
        val withBreakpoint = fromBreakpoint.route.missionActions.filterIsInstance<MissionAction.Move>()
        assertEquals(3, withBreakpoint.size)
        assertEquals(TurnType.StopAndTurn, withBreakpoint.first().turnType)
        val legLength = waypoints[0].location.getHorizontalDistance(waypoints[1].location)
        assertTrue(withBreakpoint.first().location.getHorizontalDistance(waypoints[1].location) < legLength)
        assertEquals(waypoints.drop(1).map { it.location }, withBreakpoint.drop(1).map { it.location })
        // The breakpoint has no waypoint in the library route, so it maps to null.
        assertNull(fromBreakpoint.indexMap.getParentWaypointIndex(0))
    }

    @Test
    fun `deleting a mission's last route drops the mission, and clear empties the library`() {
        // Both pulled routes belong to the fixture mission.
        pull(StationFixtures.M300_ROUTE_ID)
        pull(StationFixtures.MAVIC_ROUTE_ID)
        val library = get<RouteLibrary>()
        val mission = StationFixtures.mission.toFacadeObject()

        // The mission stays while its second route remains.
        library.deleteRoute(StationFixtures.M300_ROUTE_ID)
        assertNull(get<RouteInfoRepository>().get(StationFixtures.M300_ROUTE_ID))
        assertTrue(library.contains(mission))
        library.deleteRoute(StationFixtures.MAVIC_ROUTE_ID)
        assertFalse(library.contains(mission))
        // Deleting a route that is already gone throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { library.deleteRoute(StationFixtures.M300_ROUTE_ID) }

        // The route is pulled again so that clear has a mission and route info to remove.
        pull(StationFixtures.M300_ROUTE_ID)
        library.clear()
        assertEquals(emptyList<Any>(), get<MissionRepository>().list())
        assertNull(get<RouteInfoRepository>().get(StationFixtures.M300_ROUTE_ID))
    }
}

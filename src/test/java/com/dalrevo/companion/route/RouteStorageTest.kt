/*
 * Builds the route library's repositories with Koin's `routeModule` over a temporary routes
 * folder. It stores the fixture route the way a pull does: mission, route info, details, elevation
 * tiles and a track at progress 0. The tests then read each part back, delete routes and missions,
 * and run the storage migrator over a version file rewritten as older. Koin is started per test
 * and stopped afterwards, so each test gets repositories over its own folder.
 */
package com.dalrevo.companion.route

import com.dalrevo.companion.adapters.toFacadeObject
import com.dalrevo.companion.route.elevation.ElevationData
import com.dalrevo.companion.route.elevation.ElevationRepository
import com.dalrevo.companion.route.elevation.ElevationSourceMetadata
import com.dalrevo.companion.route.elevation.Tile
import com.dalrevo.ucs.proto.DomainProto
import java.io.File
import kotlinx.coroutines.runBlocking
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
import ucs.stub.hci.StationFixtures

/**
 * The offline library's storage, as the app's route module builds it over a folder: a pulled
 * route's mission, info, details, elevation and track; listing, opening, deleting, clearing; and
 * the storage migration run at start.
 */
class RouteStorageTest {

    /**
     * Each test gets a fresh folder, so no stored routes carry over between tests.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var storage: File

    @Before
    fun setUp() {
        storage = folder.newFolder("routes")
        // `startKoin` fails if a context is already running, which is why `tearDown` always stops
        // it.
        startKoin { modules(routeModule(storage)) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    /**
     * Converts a processed route, built from the fixture segments' optimized actions, into a
     * facade `Route` using the fixture route with the given id and the fixture mission; the
     * default id is the M300 route's.
     */
    private fun pulledRoute(id: Int = StationFixtures.M300_ROUTE_ID): Route = runBlocking {
        DomainProto.ProcessedRoute.newBuilder().apply {
            StationFixtures.m300Segments.forEach { addSegments(DomainProto.ProcessedSegment.newBuilder().addAllOptimizedActions(it)) }
        }.build().toFacadeObject(
            StationFixtures.route(id, "Route $id", "DjiMatrice300RTK").toBuilder().setMission(StationFixtures.mission).build()
        )
    }

    /** Stores [route] the way a pull does. */
    private fun store(route: Route) {
        // The elevation proto's metadata, server URI and tiles are copied into one
        // `ElevationData`, with each tile's bytes, easting and northing.
        val proto = StationFixtures.elevation
        get<MissionRepository>().saveOrUpdate(StationFixtures.mission.toFacadeObject())
        get<RouteInfoRepository>().saveOrUpdate(route)
        get<RouteDetailsRepository>().saveOrUpdate(route)
        get<ElevationRepository>().saveOrUpdate(
            route,
            listOf(ElevationData(
                ElevationSourceMetadata(proto.metadata.access, proto.metadata.pyramidBaseLevel, proto.metadata.version),
                proto.geoServerUri,
                proto.tilesList.map { Tile(it.data.toByteArray(), it.easting, it.northing) },
            ))
        )
        // Every stored route starts with a track at progress 0, which the first test reads back.
        get<TrackRepository>().update(Track(Progress(0f)), route)
    }

    @Test
    fun `a pulled route is listed and opens with its actions, elevation and track`() {
        val pulled = pulledRoute()
        store(pulled)

        // `single()` also asserts that exactly one mission was stored.
        val mission = get<MissionRepository>().list().single()
        assertEquals("Quarry survey", mission.name)
        val stored = get<RouteInfoRepository>().list(mission).single()
        assertEquals(pulled.guid, stored.guid)

        // The listed route's actions are filled in from the details repository before they are
        // compared with the pulled route's.
        stored.setAllMissionActions(get<RouteDetailsRepository>().get(stored))
        assertEquals(pulled.missionActions, stored.missionActions)

        // The fixture waypoint is in degrees, and the elevation service is queried in radians; the
        // ground height must match the fixture's to within 0.01.
        val (lat, lon) = StationFixtures.waypoints[0]
        val ground = get<ElevationRepository>().createElevationService(stored)
            .getGroundElevation(StationFixtures.rad(lat), StationFixtures.rad(lon))
        assertEquals(StationFixtures.GROUND_ELEVATION, ground!!, 0.01)
        assertEquals(Progress(0f), get<TrackRepository>().getTrack(stored).progress.value)
    }

    @Test
    fun `deleting routes and missions empties the library`() {
        store(pulledRoute())
        // Both routes share the fixture mission, so the library holds one mission with two routes.
        store(pulledRoute(id = 12))
        val routes = get<RouteInfoRepository>()
        val mission = get<MissionRepository>().list().single()

        // Deleting route 12 leaves the M300 route, so the mission still has a route.
        routes.delete(12)
        assertNull(routes.get(12))
        assertTrue(routes.hasRoutes(mission))

        routes.delete(StationFixtures.M300_ROUTE_ID)
        assertFalse(routes.hasRoutes(mission))
        // Once no route is stored, asking for that route's track throws
        // `TrackForNotPersistedRoute` instead of returning an empty track.
        assertThrows(TrackRepository.TrackForNotPersistedRoute::class.java) { get<TrackRepository>().getTrack(pulledRoute()) }

        get<MissionRepository>().list().forEach(get<MissionRepository>()::delete)
        assertEquals(emptyList<Mission>(), get<MissionRepository>().list())
    }

    @Test
    fun `migration at start brings an older storage to 1_1_0 and keeps its routes`() {
        store(pulledRoute())
        val versionFile = File(storage, "local_storage_version.json")
        // Overwrites the version file with 1.0.9, which is older than the version the migrator
        // writes.
        versionFile.writeText("""{"major":1,"minor":0,"patch":9,"creationTime":"2023-01-02T03:04:05"}""")

        get<RouteStorageMigrator>().migrate()

        // After migration, the file records version 1.1.0 and the stored route can still be read
        // by its UCS id.
        assertTrue(versionFile.readText().contains(""""major":1,"minor":1,"patch":0"""))
        assertEquals(StationFixtures.M300_ROUTE_ID, get<RouteInfoRepository>().get(StationFixtures.M300_ROUTE_ID)!!.ucsId)
    }
}

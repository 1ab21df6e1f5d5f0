/*
 * Uploads the station's fixture route from an offline route library to the aircraft over the RC
 * link and checks the flight controller's distance limit. `setUp` starts the `RouteLibraryFixture`
 * over a temporary folder, then gives the limit phrases their templates, and `tearDown` stops the
 * fixture. Each test reaches the library through Koin, pulls the route and opens it before
 * uploading. The first test follows a successful upload through the mission mapping and the stored
 * track progress. The second test turns the distance check on with a 20 m limit and expects the
 * upload to be refused.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.initPhrases
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.Application
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.ucs.proto.DomainProto
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import com.dalrevo.companion.route.TrackRepository
import com.dalrevo.companion.widgets.map.TrackingService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ucs.stub.hci.StationFixtures

/**
 * Uploading a library route to the aircraft of the maker's SDK stand-in through the app's RC link,
 * with the flight controller's distance and height checks.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RouteUploadTest {

    /**
     * A JUnit rule, so each test gets a fresh folder for the library's storage before `setUp`
     * runs, and the folder is deleted after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val library = RouteLibraryFixture()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        library.start(context, folder)
        initPhrases()
        // These templates give the refusal messages a known text, so the distance test can match
        // the "Route distance" prefix; the `%d` slots take the route distance and the limits.
        Phrase.RouteDistanceLimitExceeded.init { "Route distance %d m exceeds the limit of %d m." }
        Phrase.RouteDistanceLimitWithBufferExceeded.init { "Route distance %d m exceeds the limit of %d m less %d m." }
        Phrase.RouteHeightLimitExceeded.init { "Route height %d m exceeds the limit of %d m." }
    }

    @After
    fun tearDown() = library.stop()

    /**
     * Resolves from the global Koin context that `library.start` sets up, so this only works
     * between `setUp` and `tearDown`.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    private fun aircraft(): Aircraft = library.aircraft()

    /**
     * The pull must finish, within 20 seconds, before `open` can find the route by its UCS id; a
     * timeout throws and fails the test.
     */
    private fun openPulledRoute(): OpenedRoute = runBlocking {
        withTimeout(20.seconds) {
            get<RouteLibrary>().pullRoute(DomainProto.Route.newBuilder().setId(StationFixtures.M300_ROUTE_ID).build())
        }
        get<RouteLibrary>().open(RouteLibrary.RouteIdentifier.UcsId(StationFixtures.M300_ROUTE_ID))
    }

    @Test
    fun `an opened route uploads to the aircraft and is mapped back to the library route`() {
        val aircraft = aircraft()
        val opened = openPulledRoute()

        // `startFromWaypoint(2)` gives the start point, and `!!` fails the test if it returns
        // null; the upload may take up to 30 seconds.
        runBlocking { withTimeout(30.seconds) { opened.upload(opened.startFromWaypoint(2)!!) } }

        // Waits for the first `Uploaded` value of the aircraft's upload state flow, then casts it
        // so its mission id can be read.
        val uploaded = runBlocking {
            withTimeout(10.seconds) { aircraft.uploadingState.first { it is MissionUploadingState.Uploaded } }
        } as MissionUploadingState.Uploaded
        val routeMap = get<RouteMappingService>().getMap(uploaded.missionId)!!
        assertEquals(opened.route.guid, routeMap.routeId)
        // Starting at waypoint 2 means the uploaded mission's waypoint 0 maps to the library
        // route's zero-based index 1.
        assertEquals(1, routeMap.indexMap.getParentWaypointIndex(0))
        assertEquals(opened.route, get<FullRouteResolver>().resolve(uploaded.missionId))

        // The tracking service stores the uploaded start as the library route's progress.
        get<TrackingService>()
        // A lambda, so each call reads the track's current progress afresh.
        val stored = { get<TrackRepository>().getTrack(opened.route).progress.value }
        // The progress is stored asynchronously, so this polls every 50 ms until the value is no
        // longer 0, for up to 10 seconds.
        runBlocking { withTimeout(10.seconds) { while (stored().value == 0f) delay(50) } }
        assertEquals(routeMap.progressMap.getParentProgress(0), stored())
    }

    @Test
    fun `a route over the aircraft's distance limit is refused with the limit's warning`() {
        val aircraft = aircraft()
        val opened = openPulledRoute()
        runBlocking {
            // With the check on and a 20 m maximum, the route flown from its beginning is over the
            // limit.
            aircraft.fc.setIsDistanceCheckEnabled(true)
            aircraft.fc.setMaxDistance(20)
        }

        // `runCatching` keeps the thrown refusal; if the upload succeeds, `refused` is null and
        // the assertion below fails, with "null" as its message.
        val refused = runCatching { runBlocking { withTimeout(30.seconds) { opened.upload(StartFrom.beginning()) } } }
            .exceptionOrNull()
        assertTrue("$refused", refused?.message.orEmpty().startsWith("Route distance"))
        // A refused route must not leave the aircraft in the `Uploaded` state.
        assertTrue(aircraft.uploadingState.value !is MissionUploadingState.Uploaded)
    }
}

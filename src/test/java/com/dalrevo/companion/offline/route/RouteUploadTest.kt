package com.dalrevo.companion.offline.route

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.Application
import com.dalrevo.companion.facade.dji.m300.vehicle.DjiRemoteController
import com.dalrevo.companion.facade.dji.m300.vehicleFacadeIntegrationModule
import com.dalrevo.companion.route.routeModule
import com.dalrevo.companion.settings.AppEnvironment
import com.dalrevo.dji.msdk4.facade.registerApp
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.RemoteController
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.facade.vehicleFacadeModule
import com.dalrevo.facade.serializationModule
import com.dalrevo.companion.facade.dji.m300.AircraftIntegrationService
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.persistStateModule
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.hci.facade.UcsHciFacade
import com.dalrevo.ucs.proto.DomainProto
import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.FlightControllerKey
import dji.sdk.sdkmanager.DJISDKManager
import dji.stub.SimulatedAircraft
import java.net.InetAddress
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.delay
import com.dalrevo.companion.route.TrackRepository
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.listenDouble
import com.dalrevo.facade.vehicle.listenFloat
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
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
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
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

    @get:Rule
    val folder = TemporaryFolder()

    private val station = StationFixtures.station()
    private lateinit var facade: UcsHciFacade
    private lateinit var database: AppDatabase
    private lateinit var remoteController: DjiRemoteController

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val credentialsTaken = CompletableDeferred<Unit>()
        val hostSet = CompletableDeferred<Unit>()
        facade = UcsHciFacade(
            flow { credentialsTaken.await(); emit(InetAddress.getLoopbackAddress()); hostSet.complete(Unit) },
            flow { emit(IUcsHciFacade.Credentials(StationFixtures.USER, StationFixtures.PASSWORD)); credentialsTaken.complete(Unit) },
            station.port,
        )
        runBlocking { withTimeout(5.seconds) { hostSet.await() } }
        database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        val rcLink = object : RcLink {
            override val rc = MutableStateFlow<RemoteController?>(null)
            override fun onDestroy() = Unit
        }
        startKoin {
            androidContext(context)
            modules(
                vehicleFacadeIntegrationModule(),
                vehicleFacadeModule(folder.newFolder("vehicle")),
                serializationModule(AircraftIntegrationService().serializersModule),
                persistStateModule(database),
                routeModule(folder.newFolder("routes")),
                module {
                    single<Environment> { AppEnvironment(context) }
                    single<RcLink> { rcLink }
                    single<IUcsHciFacade> { facade }
                    single { RouteTransferReporter(get()) }
                    single { RouteLibrary() }
                    single { FullRouteResolver() }
                    // The sources that the app module hands the progress resolver and the tracking service.
                    single {
                        val aircraft = rcLink.listenAircraft()
                        ActiveRouteProgressResolver(
                            combine(
                                rcLink.listenDouble<FlightController> { it.latitudeField },
                                rcLink.listenDouble<FlightController> { it.longitudeField },
                            ) { lat, lon -> if (lat != null && lon != null) Location.fromRadians(lat, lon) else null },
                            aircraft.flatMapLatest { it?.executionState ?: flowOf(null) },
                            aircraft.flatMapLatest { it?.uploadingState ?: flowOf(null) },
                            aircraft.map { it?.model?.state },
                            rcLink.listenFloat<FlightController> { it.altitudeRawField },
                            aircraft.flatMapLatest { it?.fc?.currentCommandIndex ?: flowOf(null) },
                        )
                    }
                    single<TrackingService> {
                        TrackingServiceImpl(rcLink.listenAircraft().flatMapLatest { it?.uploadingState ?: flowOf(null) })
                    }
                },
            )
        }
        initPhrases(Phrase::class.java)
        Phrase.RouteDistanceLimitExceeded.init { "Route distance %d m exceeds the limit of %d m." }
        Phrase.RouteDistanceLimitWithBufferExceeded.init { "Route distance %d m exceeds the limit of %d m less %d m." }
        Phrase.RouteHeightLimitExceeded.init { "Route height %d m exceeds the limit of %d m." }

        val sdkManager = DJISDKManager.getInstance()
        sdkManager.setCallbackRunInUIThread(false)
        if (sdkManager.keyManager == null) runBlocking { sdkManager.registerApp(context) }
        sdkManager.startConnectionToProduct()
        // The aircraft stands at the routes' first waypoint.
        SimulatedAircraft.get().setValue(
            FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION),
            LocationCoordinate3D(StationFixtures.waypoints[0].first, StationFixtures.waypoints[0].second, 0f)
        )
        remoteController = DjiRemoteController("SIM-RC-0001", emptyList(), AppSettings())
        rcLink.rc.value = remoteController
        // Assigned by the splash screen in the app.
        Application.rcLink = rcLink
    }

    @After
    fun tearDown() {
        if (::remoteController.isInitialized) remoteController.close()
        DJISDKManager.getInstance().stopConnectionToProduct()
        stopKoin()
        database.close()
        facade.close()
        station.close()
    }

    /** Gives every phrase its name as text, as the app's resources would give it a sentence. */
    private fun initPhrases(type: Class<*>) {
        type.declaredClasses.forEach { nested ->
            (runCatching { nested.getField("INSTANCE").get(null) }.getOrNull() as? Phrase)?.init { nested.simpleName }
            initPhrases(nested)
        }
    }

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    private fun aircraft(): Aircraft = runBlocking { withTimeout(20.seconds) { remoteController.aircraft.filterNotNull().first() } }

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

        runBlocking { withTimeout(30.seconds) { opened.upload(opened.startFromWaypoint(2)!!) } }

        val uploaded = runBlocking {
            withTimeout(10.seconds) { aircraft.uploadingState.first { it is MissionUploadingState.Uploaded } }
        } as MissionUploadingState.Uploaded
        val routeMap = get<RouteMappingService>().getMap(uploaded.missionId)!!
        assertEquals(opened.route.guid, routeMap.routeId)
        assertEquals(1, routeMap.indexMap.getParentWaypointIndex(0))
        assertEquals(opened.route, get<FullRouteResolver>().resolve(uploaded.missionId))

        // The tracking service stores the uploaded start as the library route's progress.
        get<TrackingService>()
        val stored = { get<TrackRepository>().getTrack(opened.route).progress.value }
        runBlocking { withTimeout(10.seconds) { while (stored().value == 0f) delay(50) } }
        assertEquals(routeMap.progressMap.getParentProgress(0), stored())
    }

    @Test
    fun `a route over the aircraft's distance limit is refused with the limit's warning`() {
        val aircraft = aircraft()
        val opened = openPulledRoute()
        runBlocking {
            aircraft.fc.setIsDistanceCheckEnabled(true)
            aircraft.fc.setMaxDistance(20)
        }

        val refused = runCatching { runBlocking { withTimeout(30.seconds) { opened.upload(StartFrom.beginning()) } } }
            .exceptionOrNull()
        assertTrue("$refused", refused?.message.orEmpty().startsWith("Route distance"))
        assertTrue(aircraft.uploadingState.value !is MissionUploadingState.Uploaded)
    }
}

/*
 * Assembles the app's route library for a test. start logs the UcsHciFacade in to a local station
 * and builds an in-memory Room database. It starts Koin with the vehicle, serialization,
 * persisted-state and route modules plus the app's own bindings. It then connects the SDK, places
 * the simulated aircraft at the first fixture waypoint and pushes a DjiRemoteController into the
 * RC link. start must run before aircraft and stop, and stop tears everything down in roughly
 * reverse order. Several Koin bindings derive their flows from one RcLink whose controller is set
 * last, so they emit null until it is set.
 */
package com.dalrevo.companion.offline.route

import android.content.Context
import androidx.room.Room
import com.dalrevo.companion.Application
import com.dalrevo.companion.facade.dji.m300.AircraftIntegrationService
import com.dalrevo.companion.facade.dji.m300.vehicle.DjiRemoteController
import com.dalrevo.companion.facade.dji.m300.vehicleFacadeIntegrationModule
import com.dalrevo.companion.route.routeModule
import com.dalrevo.companion.settings.AppEnvironment
import com.dalrevo.companion.widgets.map.IFullRouteResolver
import com.dalrevo.companion.widgets.map.IRouteLibrary
import com.dalrevo.companion.widgets.map.TrackingService
import com.dalrevo.dji.msdk4.facade.registerApp
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.serializationModule
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.RemoteController
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.listenDouble
import com.dalrevo.facade.vehicle.listenFloat
import com.dalrevo.facade.vehicleFacadeModule
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.persistStateModule
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.hci.facade.UcsHciFacade
import com.dalrevo.vsm.telemetry.known.subsystems.FlightController
import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.FlightControllerKey
import dji.sdk.sdkmanager.DJISDKManager
import dji.stub.SimulatedAircraft
import java.net.InetAddress
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.rules.TemporaryFolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import ucs.stub.hci.StationFixtures

/**
 * The route library as the app joins it: the HCI facade logged in to the station stand-in, the
 * vehicle, persisted-state and route modules, and the aircraft of the maker's SDK stand-in behind an
 * RC link, standing at the routes' first waypoint.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class RouteLibraryFixture {

    /**
     * The station is created with the fixture and closed in stop.
     */
    private val station = StationFixtures.station()
    private lateinit var facade: UcsHciFacade
    private lateinit var database: AppDatabase
    /**
     * The controller is public for reading and set only in start. It is lateinit, so stop checks
     * whether it exists before closing it.
     */
    lateinit var remoteController: DjiRemoteController
        private set

    /** Starts it all, with [extra] holding what the test's own screens inject besides. */
    fun start(context: Context, folder: TemporaryFolder, extra: Module = module {}) {
        // The host flow waits for credentialsTaken, so the facade always gets credentials before
        // the host. hostSet marks the moment both are in.
        val credentialsTaken = CompletableDeferred<Unit>()
        val hostSet = CompletableDeferred<Unit>()
        facade = UcsHciFacade(
            flow { credentialsTaken.await(); emit(InetAddress.getLoopbackAddress()); hostSet.complete(Unit) },
            flow { emit(IUcsHciFacade.Credentials(StationFixtures.USER, StationFixtures.PASSWORD)); credentialsTaken.complete(Unit) },
            station.port,
        )
        // start blocks for up to 5 s until the facade has its host.
        runBlocking { withTimeout(5.seconds) { hostSet.await() } }
        // allowMainThreadQueries lets the tests query the database on the calling thread.
        database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        // The link starts with no controller. rc becomes non-null only when start assigns the
        // remote controller near its end.
        val rcLink = object : RcLink {
            override val rc = MutableStateFlow<RemoteController?>(null)
            override fun onDestroy() = Unit
        }
        // extra comes last in the module list, beside the bindings below, so a test can add its
        // screens' dependencies.
        startKoin {
            androidContext(context)
            modules(
                vehicleFacadeIntegrationModule(),
                vehicleFacadeModule(folder.newFolder("vehicle")),
                serializationModule(AircraftIntegrationService().serializersModule),
                persistStateModule(database),
                routeModule(folder.newFolder("routes")),
                // As the app module binds them.
                module {
                    single<Environment> { AppEnvironment(context) }
                    single<RcLink> { rcLink }
                    single<IUcsHciFacade> { facade }
                    single { RouteTransferReporter(get()) }
                    single { RouteLibrary() }.bind(IRouteLibrary::class)
                    single { FullRouteResolver() }.bind(IFullRouteResolver::class)
                    // The sources that the app module hands the progress resolver and the tracking service.
                    single {
                        // One aircraft flow feeds several sources. flatMapLatest switches to the
                        // current aircraft's flows and emits null while there is none.
                        val aircraft = rcLink.listenAircraft()
                        // The location is null until both latitude and longitude are known, and
                        // the two values are read as radians.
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
                    // The tracking service follows only the uploading state of whichever aircraft
                    // is current.
                    single<TrackingService> {
                        TrackingServiceImpl(rcLink.listenAircraft().flatMapLatest { it?.uploadingState ?: flowOf(null) })
                    }
                },
                extra,
            )
        }

        val sdkManager = DJISDKManager.getInstance()
        // SDK callbacks run off the UI thread.
        sdkManager.setCallbackRunInUIThread(false)
        // The SDK manager is a process-wide instance. It registers only while its keyManager is
        // null, so a later start in the same process skips registration.
        if (sdkManager.keyManager == null) runBlocking { sdkManager.registerApp(context) }
        // Setting AIRCRAFT_LOCATION after the connection starts puts the simulated aircraft at the
        // first fixture waypoint, with altitude 0.
        sdkManager.startConnectionToProduct()
        // The aircraft stands at the routes' first waypoint.
        SimulatedAircraft.get().setValue(
            FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION),
            LocationCoordinate3D(StationFixtures.waypoints[0].first, StationFixtures.waypoints[0].second, 0f)
        )
        // The controller gets no extra entries and default AppSettings.
        remoteController = DjiRemoteController("SIM-RC-0001", emptyList(), AppSettings())
        // Until rc has a value, every source built from listenAircraft sees no aircraft.
        rcLink.rc.value = remoteController
        // Assigned by the splash screen in the app.
        Application.rcLink = rcLink
    }

    fun stop() {
        // If start failed before the controller was assigned, there is nothing to close.
        if (::remoteController.isInitialized) remoteController.close()
        DJISDKManager.getInstance().stopConnectionToProduct()
        // Koin stops before the database and facade it hands out are closed.
        stopKoin()
        database.close()
        facade.close()
        station.close()
    }

    /**
     * Waits up to 20 s for the controller's first non-null aircraft. Otherwise the timeout throws.
     */
    fun aircraft(): Aircraft = runBlocking { withTimeout(20.seconds) { remoteController.aircraft.filterNotNull().first() } }
}

/*
 * Drives the M300 aircraft model end to end against a simulated aircraft behind the DJI SDK, under
 * Robolectric. Each test starts Koin with the vehicle facade modules, an in-memory database and a
 * state manager that counts unregistrations. It registers the SDK if needed and creates a
 * DjiRcLink, whose remote controller flow yields the aircraft. Tests act through the aircraft's
 * flight controller and wait up to 30 s on its state flows for the simulated aircraft to respond.
 * The simulated aircraft keeps its state across tests, so tearDown lands it and clears its radius
 * limit and diagnostics before releasing Koin, the scope and the database.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle

import com.dalrevo.companion.initPhrases
import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.facade.dji.m300.AircraftIntegrationService
import com.dalrevo.companion.facade.dji.m300.vehicleFacadeIntegrationModule
import com.dalrevo.companion.route.Route
import com.dalrevo.dji.msdk4.facade.registerApp
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.Altitude
import com.dalrevo.facade.route.Failsafe
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.route.Location
import com.dalrevo.facade.route.MissionAction
import com.dalrevo.facade.route.Speed
import com.dalrevo.facade.route.TurnType
import com.dalrevo.facade.serializationModule
import com.dalrevo.facade.settings.AppSettings
import com.dalrevo.facade.settings.Environment
import com.dalrevo.facade.spatial.ReferenceSystem
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.AutopilotState
import com.dalrevo.facade.vehicle.Health
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicleFacadeModule
import com.dalrevo.persist_state.StateManager
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.database.InDbStateManager
import com.dalrevo.persist_state.persistStateModule
import com.dalrevo.vsm.telemetry.VehicleLog
import dji.common.flightcontroller.FlightMode
import dji.common.healthmanager.DeviceHealthInformation
import dji.common.healthmanager.WarningLevel
import dji.keysdk.FlightControllerKey
import dji.keysdk.RemoteControllerKey
import dji.sdk.base.DJIDiagnostics
import dji.sdk.sdkmanager.DJISDKManager
import dji.stub.SimulatedAircraft
import io.micrometer.core.instrument.MeterRegistry
import io.micrometer.core.instrument.simple.SimpleMeterRegistry
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ucs.vsm.sdk.model.VehiclePlatform

/**
 * The M300 as the app reaches it: the remote-controller link builds the aircraft from the SDK
 * stand-in, and its flight controller, mission executor and health drive the simulated aircraft.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class M300AircraftTest {

    /**
     * Holds the route and temporary directories that the Environment hands out; JUnit deletes it
     * after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * An in-memory database that also accepts queries made on the main thread.
     */
    private val database = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * One simulated aircraft whose state carries over from test to test, which is why tearDown
     * resets it.
     */
    private val simulated = SimulatedAircraft.get()
    /** How often the aircraft's persisted state was unregistered, that is how often it was closed. */
    private val unregistered = AtomicInteger()
    /**
     * Runs collectors that must outlive a single runBlocking call; tearDown cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Koin's RcLink definition reads this field when it is resolved, so nothing may ask for RcLink
     * before setUp assigns it.
     */
    private lateinit var link: DjiRcLink
    /**
     * Set by a test that destroys the link itself, so tearDown does not destroy it a second time.
     */
    private var destroyed = false

    @Before
    fun setUp() {
        initPhrases()
        // This phrase takes a format with a placeholder, so its warning reads "Route interrupted:
        // " followed by the reason, as the first test expects.
        Phrase.RouteInterrupted.init { "Route interrupted: %s" }
        val routes = folder.newFolder("routes")
        val temp = folder.newFolder("temp")
        // Koin is started for each test and stopped in tearDown, since starting it again without a
        // stop fails.
        startKoin {
            androidContext(app)
            modules(
                vehicleFacadeIntegrationModule(),
                serializationModule(AircraftIntegrationService().serializersModule),
                persistStateModule(database),
                vehicleFacadeModule(routes),
                module {
                    single<Environment> {
                        object : Environment {
                            override val routeStorageDir = routes
                            override val tempDirectory = temp
                        }
                    }
                    single<MeterRegistry> { SimpleMeterRegistry() }
                    single<RcLink> { link }
                    // Wraps the database state manager and counts each unregisterDevice call
                    // before passing it on, which is how the last test sees how often the aircraft
                    // was closed.
                    single<StateManager> {
                        val manager = InDbStateManager(database)
                        object : StateManager by manager {
                            override fun unregisterDevice(state: com.dalrevo.persist_state.AircraftState) {
                                unregistered.incrementAndGet()
                                manager.unregisterDevice(state)
                            }
                        }
                    }
                },
            )
        }
        val sdkManager = DJISDKManager.getInstance()
        // SDK callbacks run off the UI thread; under Robolectric that thread is the test thread,
        // which blocks in runBlocking while it waits.
        sdkManager.setCallbackRunInUIThread(false)
        // The SDK is registered once for the whole run, as the app does at its start.
        if (sdkManager.keyManager == null) runBlocking { sdkManager.registerApp(app) }
        sdkManager.startConnectionToProduct()
        // A new link for each test; the aircraft appears on its rc flow once the remote controller
        // is found.
        link = DjiRcLink(AppSettings(), emptyList())
    }

    @After
    fun tearDown() {
        // The finally block releases the scope, Koin and the database even when resetting the
        // aircraft fails.
        try {
            if (!destroyed) link.onDestroy()
            // The next test finds the aircraft on the ground with no flight radius limit.
            simulated.setValue(key(FlightControllerKey.MAX_FLIGHT_RADIUS_ENABLED), false)
            simulated.reportDiagnostics(emptyList())
            // A test that left the aircraft flying has it land here, and tearDown waits until it
            // is on the ground.
            if (simulated.getValue(key(FlightControllerKey.IS_FLYING)) == true) {
                simulated.connect()
                simulated.performAction(key(FlightControllerKey.START_LANDING), null)
                awaitTrue { simulated.getValue(key(FlightControllerKey.IS_FLYING)) == false }
                simulated.disconnect()
            }
        } finally {
            scope.cancel()
            stopKoin()
            database.close()
        }
    }

    private fun key(name: String) = FlightControllerKey.create(name)

    private fun flightMode() = simulated.getValue(key(FlightControllerKey.FLIGHT_MODE))

    /**
     * Polls the condition every 20 ms for up to 30 s and turns a timeout into an AssertionError.
     */
    private fun awaitTrue(condition: () -> Boolean) =
        try { runBlocking { withTimeout(30.seconds) { while (!condition()) kotlinx.coroutines.delay(20) } } } catch (e: Exception) { throw AssertionError("Not met in 30 s.", e) }

    private fun <T> await(flow: Flow<T>, predicate: (T) -> Boolean): T =
        // Thrown from the test's own thread, the failure names the line that waited.
        try { runBlocking { withTimeout(30.seconds) { flow.first(predicate) } } } catch (e: Exception) { throw AssertionError("No matching value in 30 s.", e) }

    /**
     * Follows the current remote controller's aircraft flow, mapping a missing controller to null,
     * and waits until an aircraft is there.
     */
    private fun aircraft(): Aircraft =
        await(link.rc.flatMapLatest { it?.aircraft ?: flowOf(null) }) { it != null }!!

    /** A route of two waypoints 5 m above the ground, 10 m and 60 m north of the aircraft. */
    private fun route(): Route = Route(
        UUID.randomUUID(), 3, "inspection", LocalDateTime(2024, 5, 1, 10, 0), VehiclePlatform.DjiMatrice300RTK, null,
        Failsafe(FailsafeAction.ReturnHome, FailsafeAction.Land, FailsafeAction.ReturnHome),
        5.0, null, 30.0, 0.0, 70.0, 20.0, null, "m1", ReferenceSystem.WGS84,
    ).apply {
        val lat = simulated.getValue(key(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE)) as Double
        val lon = simulated.getValue(key(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE)) as Double
        // One degree of latitude is taken as 111 320 m, so 10 m north adds about 0.0000898
        // degrees; an altitude of 405 against the 400 used as ground gives the 5 m of the doc.
        fun move(northMeters: Double) = MissionAction.Move(
            Location.fromDegrees(lat + northMeters / 111_320.0, lon, Altitude(405.0, ReferenceSystem.WGS84)), 400.0,
            TurnType.StopAndTurn, null, followTerrain = false, speed = Speed(5.0, 2.0),
        )
        setAllMissionActions(listOf(move(10.0), move(60.0)))
    }

    @Test
    fun aRouteRunsPausesResumesStopsAtTheRadiusLimitWithItsReasonAndIsCancelled() {
        val aircraft = aircraft()
        // The route takes off from the ground, which makes the aircraft's place its home.
        if (simulated.getValue(key(FlightControllerKey.IS_FLYING)) == true) {
            runBlocking { aircraft.fc.land() }
            awaitTrue { simulated.getValue(key(FlightControllerKey.IS_FLYING)) == false }
        }
        val fc = aircraft.fc
        // Filled by the collector on Default threads and read from the test thread, hence the
        // synchronized list.
        val warnings = Collections.synchronizedList(mutableListOf<String>())
        // Started undispatched so the collector is subscribed before the upload and misses no
        // warning emitted later.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            aircraft.vehicleLog.collect { if (it.severity == VehicleLog.Severity.Warning) warnings += it.message }
        }
        // The check starts off, so only the limit set after the upload is in force.
        runBlocking { fc.setIsDistanceCheckEnabled(false) }
        // The terrain reports 400 everywhere, the same ground the route's moves are built on.
        val uploaded = runBlocking { fc.upload(route(), FlightController.Terrain { 400.0 }, 0.0) }
        // The cast fails the test if the upload did not succeed; the route id is what the uploaded
        // state must name.
        val missionId = (uploaded as FlightController.UploadResult.Success).result.routeId
        await(aircraft.uploadingState) { it is MissionUploadingState.Uploaded && it.missionId == missionId }
        // The limit is switched on after the upload, so the aircraft meets it on the way.
        runBlocking {
            // With a 20 m limit, the waypoint 60 m north lies beyond it and the one 10 m north
            // does not.
            fc.setMaxDistance(20)
            fc.setIsDistanceCheckEnabled(true)
        }

        runBlocking { fc.switchToAuto() }
        await(aircraft.executionState) { it is MissionExecutionState.Executing.WaypointMission }
        // The executing mission shows on the aircraft as the waypoint flight mode.
        assertEquals(FlightMode.GPS_WAYPOINT, flightMode())

        // The user's own interruption is no warning.
        runBlocking { fc.pause() }
        await(aircraft.executionState) { it is MissionExecutionState.Paused }
        assertEquals(FlightMode.GPS_ATTI, flightMode())
        runBlocking { fc.resume() }
        await(aircraft.executionState) { it is MissionExecutionState.Executing }
        assertEquals(FlightMode.GPS_WAYPOINT, flightMode())

        // The aircraft's own interruption comes with its reason.
        await(aircraft.executionState) { it is MissionExecutionState.Paused }
        awaitTrue { warnings.isNotEmpty() }
        // Only one distinct interruption warning, the limit's, may appear; the user's pause above
        // must have added none.
        assertEquals(setOf("Route interrupted: MaxDistanceReached"), warnings.filter { it.startsWith("Route interrupted") }.toSet())

        // A value the aircraft refuses fails with the aircraft's description.
        val refused = runCatching { runBlocking { fc.setMaxDistance(5) } }.exceptionOrNull()
        // The SDK's error description reaches the caller as the exception message.
        assertEquals("DJI Error: Param Illegal", refused?.message)

        runBlocking { fc.cancelUploadedMission() }
        await(aircraft.uploadingState) { it is MissionUploadingState.NotUploaded }
        // Cancelling the uploaded mission leaves the aircraft in GPS_ATTI.
        assertEquals(FlightMode.GPS_ATTI, flightMode())
    }

    @Test
    fun anUploadFailsAndUploadsNothingWhereTheTerrainHasNoElevationAtTheTakeOff() {
        val aircraft = aircraft()
        // Waiting for a takeoff location first means the failure comes from the terrain lookup,
        // not from a missing takeoff point.
        await(aircraft.fc.takeoffLocation) { it != null }

        // The terrain has no elevation anywhere, the takeoff point included.
        val upload = runCatching { runBlocking { aircraft.fc.upload(route(), FlightController.Terrain { null }, 0.0) } }

        assertTrue(upload.isFailure)
        // A failed upload must not leave a mission marked as uploaded.
        assertFalse(aircraft.uploadingState.value is MissionUploadingState.Uploaded)
    }

    @Test
    fun theBatteryCurrentWhileFlyingIsInAmperes() {
        val aircraft = aircraft()
        // The current is not replayed, so it is collected before the take-off changes it.
        val current = scope.async(start = CoroutineStart.UNDISPATCHED) {
            // Waits on the first battery for a negative current, the sign it has while flying.
            aircraft.batteries.batteries.first().current.first { it != null && it < 0f }
        }

        runBlocking { aircraft.fc.takeoff() }

        // The expected value is exactly -15 A, compared with no tolerance.
        assertEquals(-15f, runBlocking { withTimeout(30.seconds) { current.await() } }!!, 0f)
    }

    @Test
    fun switchingToManualStopsTheReturnHomeAndTheAircraftHovers() {
        val aircraft = aircraft()
        runBlocking { aircraft.fc.takeoff() }
        // Hovering after takeoff shows the aircraft is in the air before it is moved.
        await(aircraft.autopilotState) { it is AutopilotState.Hovering }
        // 50 m from home, the aircraft climbs to its return height first.
        val latitude = simulated.getValue(key(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE)) as Double
        // Moves the aircraft 50 m north, 50 / 111 320 degrees of latitude, so the return home does
        // not finish at once.
        simulated.setValue(key(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE), latitude + 50 / 111_320.0)

        runBlocking { aircraft.fc.returnHome() }
        await(aircraft.autopilotState) { it == AutopilotState.ReturningToHome }

        runBlocking { aircraft.fc.switchToManual() }
        // Switching to manual ends the return; the aircraft stays in the air in GPS_ATTI instead
        // of landing.
        await(aircraft.autopilotState) { it is AutopilotState.Hovering }
        assertEquals(FlightMode.GPS_ATTI, flightMode())
        assertEquals(true, simulated.getValue(key(FlightControllerKey.IS_FLYING)))
    }

    @Test
    fun healthMessagesOfTheAircraftShowCleanedWithTheirCodeAndLevel() {
        val health = aircraft().health!!
        // Builds a diagnostics entry of the given type and code whose health information carries
        // the alarm id and the level.
        fun entry(type: DJIDiagnostics.DJIDiagnosticsType, code: Int, alarmId: Long, level: WarningLevel) =
            DJIDiagnostics(type, code, 0, null, null, 0,
                DeviceHealthInformation.Builder().alarmID(alarmId).faultLevel(level).build())

        simulated.reportDiagnostics(listOf(
            entry(DJIDiagnostics.DJIDiagnosticsType.DEVICE_HEALTH_INFORMATION, 0x1A02, 0x1A020001, WarningLevel.CAUTION),
            entry(DJIDiagnostics.DJIDiagnosticsType.DEVICE_HEALTH_INFORMATION, 0x1610, 0x16100001, WarningLevel.SERIOUS_WARNING),
            // Not a health entry, and a health entry with no known text: neither shows.
            entry(DJIDiagnostics.DJIDiagnosticsType.BATTERY, 0x1A02, 0x1A020001, WarningLevel.WARNING),
            entry(DJIDiagnostics.DJIDiagnosticsType.DEVICE_HEALTH_INFORMATION, 0x1234, 0x12340001, WarningLevel.WARNING),
        ))

        val shown = await(health.information) { it.isNotEmpty() }
        // CAUTION shows as Warning and SERIOUS_WARNING as Critical, each with its code in
        // hexadecimal in parentheses, in the order reported.
        assertEquals(
            listOf(
                // The battery index and alarm id placeholders are dropped from the text.
                Health.Information("Battery  temperature too high .", "(0x1A02)", Health.Level.Warning),
                Health.Information("Compass interference. Move away from metal.", "(0x1610)", Health.Level.Critical),
            ),
            shown,
        )

        // Each report replaces the last.
        simulated.reportDiagnostics(emptyList())
        // An empty report clears the shown messages.
        await(health.information) { it.isEmpty() }
    }

    @Test
    fun aRemoteControllerThatConnectsAfterTheFirstTenSecondsBringsItsAircraft() {
        // The link made in setUp is destroyed first; destroyed stays false, so tearDown destroys
        // the new link instead.
        link.onDestroy()
        val serial = RemoteControllerKey.create(RemoteControllerKey.SERIAL_NUMBER)
        // Until the serial number comes back, the new link has no remote controller to build an
        // aircraft from.
        simulated.setValue(serial, null)
        try {
            DJISDKManager.getInstance().startConnectionToProduct()
            link = DjiRcLink(AppSettings(), emptyList())
            // Waits past the first ten seconds before the controller appears.
            Thread.sleep(11_000)
            simulated.setValue(serial, SimulatedAircraft.REMOTE_CONTROLLER_SERIAL_NUMBER)
            aircraft()
        } finally {
            // The serial number is restored even on failure, because later tests need the
            // controller.
            simulated.setValue(serial, SimulatedAircraft.REMOTE_CONTROLLER_SERIAL_NUMBER)
        }
    }

    @Test
    fun destroyingTheLinkClosesItsAircraftOnce() {
        aircraft()

        link.onDestroy()
        destroyed = true

        // Waits until the close has unregistered the aircraft's state at least once.
        awaitTrue { unregistered.get() > 0 }
        // A second close, late or not, would unregister again (and fail, the state being gone).
        Thread.sleep(1_000)
        assertEquals(1, unregistered.get())
        // The destroyed link reports no remote controller.
        assertEquals(null, link.rc.value)
    }
}

/*
 * Sends ground-station commands from a VsmStationPeer to the started app and checks what they do
 * to SimulatedAircraft, the app's mission state, its logs and its route library. The app starts
 * once for the class, and its activities are destroyed right away, since commands travel over the
 * VSM port and not the screen. The peer is created lazily in the companion object, connects on
 * first use and stays connected until closeStation runs after the last test. setUp refreshes the
 * registered device for each new test instance and waits for the aircraft to be on the ground.
 * Blocking peer calls go through AppRun.during so the paused clock moves while they wait.
 */
package com.dalrevo.companion

import androidx.compose.ui.test.junit4.createEmptyComposeRule

import com.dalrevo.companion.diagnostics.AppLogManager
import com.dalrevo.companion.diagnostics.LogManager
import com.dalrevo.companion.route.MissionRepository
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.ucs.hci.facade.ConnectionConfiguration
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response

import dji.common.flightcontroller.FlightMode
import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.FlightControllerKey
import dji.stub.SimulatedAircraft

import java.io.File
import java.util.zip.ZipInputStream

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import ucs.stub.VsmStationPeer
import ucs.stub.hci.StationFixtures

/**
 * Commands of the ground station, sent by the station stand-in to the started app, reaching the
 * aircraft stand-in behind the app's RC link. The app starts once for the class and the station
 * stays connected across its tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppRun.SCREEN)
class StationCommandsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val aircraft = SimulatedAircraft.get()

    private lateinit var device: VsmStationPeer.Device

    @Before
    fun setUp() {
        // Only the first test starts the app; the flag lives in the companion object because each
        // test gets a new instance.
        if (!started) {
            // Started as Android starts it; the commands need no screen after that.
            run.startToMain()
            // finish destroys splash and main, while the Application with its RC link and VSM
            // service stays up for the rest of the class.
            run.finish()
            started = true
        }
        // The first access to station creates the peer here, after the app has started; later
        // tests find a device already registered and reuse the connection.
        if (station.devices.isEmpty()) {
            assertEquals(Status_code.STATUS_OK, run.during { station.connect() }.code)
        }
        // Each new instance fills its lateinit device from the peer before a test uses it.
        device = run.during { station.awaitDevice() }
        run.awaitTrue("aircraft on the ground") { !isFlying() }
    }

    private fun flightMode() = aircraft.getValue(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE))
    private fun isFlying() = aircraft.getValue(FlightControllerKey.create(FlightControllerKey.IS_FLYING)) == true
    private fun location() = aircraft.getValue(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION)) as LocationCoordinate3D

    private fun command(
        name: String,
        parameters: Map<String, Any?> = emptyMap(),
        subCommands: List<Pair<String, Map<String, Any?>>> = emptyList(),
    ): Device_response {
        // Every command is sent from a worker thread while the clock advances, and the assertion
        // message names the command and its status text.
        val response = run.during { station.command(device, name, parameters, subCommands, timeoutMs = 60_000) }
        assertEquals("$name: ${response.status}", Status_code.STATUS_OK, response.code)
        return response
    }

    /**
     * Resolves a component from the app's global Koin container by its class.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    /** The app's facade of the aircraft behind its RC link. */
    private fun aircraftFacade() = runBlocking { Application.rcLink.listenAircraft().filterNotNull().first() }

    @Test
    fun takeOffLandReturnHomeAndManualFromTheStationReachTheAircraft() {
        // The station sees take-off as enabled only once the app reports it available, so the
        // command is not sent before that.
        run.awaitTrue("take-off available") { device.availability["takeoff_command"]?.isEnabled == true }
        command("takeoff_command")
        run.awaitTrue("hover") { isFlying() && flightMode() == FlightMode.GPS_ATTI }

        command("land_command")
        run.awaitTrue("on the ground") { !isFlying() }

        run.awaitTrue("take-off available again") { device.availability["takeoff_command"]?.isEnabled == true }
        command("takeoff_command")
        run.awaitTrue("hover") { isFlying() && flightMode() == FlightMode.GPS_ATTI }
        command("return_to_home")
        run.awaitTrue("return home") { flightMode() == FlightMode.GO_HOME }
        // Manual stops the return home and holds the aircraft where it is.
        command("manual")
        run.awaitTrue("holding") { isFlying() && flightMode() == FlightMode.GPS_ATTI }
        command("return_to_home")
        run.awaitTrue("home") { !isFlying() }
    }

    /** Uploads a route of waypoints 10 m, 20 m and 30 m to the north of the aircraft, 10 m up. */
    private fun uploadRouteToTheNorth(lat: Double, lon: Double): Device_response {
        // Latitude here is in radians: north metres divided by 6,371,000, the earth radius in
        // metres, gives the angle, so 10 m adds about 1.57e-6 rad and longitude stays unchanged.
        fun move(north: Double) = "move" to mapOf(
            "latitude" to lat + north / 6_371_000.0, "longitude" to lon, "altitude_amsl" to 10.0,
            "ground_elevation" to 0.0, "turn_type" to "straight", "follow_terrain" to false,
        )
        // A station sends the route's speed first.
        return command(
            "mission_upload",
            parameters = mapOf("name" to "Station route", "altitude_origin" to 0f),
            subCommands = listOf(
                "set_speed" to mapOf("ground_speed" to 5.0, "vertical_speed" to 2.0),
                move(10.0), move(20.0), "wait" to mapOf("time" to 1f), move(30.0),
            ),
        )
    }

    @Test
    fun aRouteUploadedFromTheStationIsFlownPausedAndResumed() {
        val start = location()
        val lat = Math.toRadians(start.latitude)
        val lon = Math.toRadians(start.longitude)
        val upload = uploadRouteToTheNorth(lat, lon)
        // Sub-commands are indexed from 0: set_speed 0, move 1, move 2, wait 3, move 4, so only
        // the three moves become vehicle commands 0, 1 and 2, tied to indices 1, 2 and 4.
        assertEquals(listOf(0 to 1, 1 to 2, 2 to 4), upload.missionCommandMapList.map { it.vehicleCommandId to it.missionCommandIdx })
        assertTrue(aircraftFacade().uploadingState.value is MissionUploadingState.Uploaded)

        command("auto")
        run.awaitTrue("route flight") { flightMode() == FlightMode.GPS_WAYPOINT }
        command("mission_pause")
        // A paused route leaves the aircraft hovering in GPS_ATTI.
        run.awaitTrue("paused") { flightMode() == FlightMode.GPS_ATTI }
        command("mission_resume")
        run.awaitTrue("route flight again") { flightMode() == FlightMode.GPS_WAYPOINT }
        // The aircraft flies to the route's last waypoint and hovers there.
        run.awaitTrue("end of the route", timeoutMs = 300_000) { flightMode() == FlightMode.GPS_ATTI }
        // The last waypoint's latitude, lat plus 30 m in radians, turned back into degrees; 1e-6
        // degrees is about 0.11 m.
        assertEquals(Math.toDegrees(lat + 30.0 / 6_371_000.0), location().latitude, 1e-6)

        command("land_command")
        run.awaitTrue("on the ground") { !isFlying() }
    }

    @Test
    fun manualCancelsTheRouteInFlightAndLeavesTheAircraftHovering() {
        val start = location()
        uploadRouteToTheNorth(Math.toRadians(start.latitude), Math.toRadians(start.longitude))
        command("auto")
        run.awaitTrue("route flight") { flightMode() == FlightMode.GPS_WAYPOINT }

        command("manual")
        run.awaitTrue("hovering") { isFlying() && flightMode() == FlightMode.GPS_ATTI }
        // The state holder is read once, and the wait below polls its value.
        val executionState = aircraftFacade().executionState
        run.awaitTrue("route cancelled") { executionState.value == MissionExecutionState.NotExecuting }

        command("land_command")
        run.awaitTrue("on the ground") { !isFlying() }
    }

    @Test
    fun theSimulatorStartsWhereTheStationAsks() {
        // The station gives coordinates in radians, and the aircraft's location is read back in
        // degrees.
        command("start_simulator", mapOf("latitude" to Math.toRadians(56.95), "longitude" to Math.toRadians(24.1)))

        run.awaitTrue("simulator") {
            aircraft.getValue(FlightControllerKey.create(FlightControllerKey.IS_SIMULATOR_ACTIVE)) == true
        }
        assertEquals(56.95, location().latitude, 1e-6)
        assertEquals(24.1, location().longitude, 1e-6)
    }

    @Test
    fun theStationDownloadsTheZippedLogDirectoryAndClearsIt() {
        // The cast gives access to the log directory and the name of the current log file.
        val logs = get<LogManager>() as AppLogManager
        // An extra file next to the current log, to show that downloading takes the whole
        // directory.
        File(logs.logsDirectory, "older.log").writeText("an older log")

        val download = command("logs_download")

        // single requires exactly one file in the result.
        val archive = download.result.filesList.single()
        // Reads every entry's bytes into text, keyed by the entry's name.
        val entries = ZipInputStream(archive.data.newInput()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
        }
        assertEquals("an older log", entries["older.log"])
        // The current log file must be in the archive too; the message lists the names found.
        assertTrue(entries.keys.toString(), logs.logFileName in entries)
        // The archive is sent, not kept among the logs.
        assertFalse(File(logs.logsDirectory, archive.name).exists())

        // logs_clear removes the older file, and the current log file must still exist afterwards.
        command("logs_clear")
        assertFalse(File(logs.logsDirectory, "older.log").exists())
        assertTrue(File(logs.logsDirectory, logs.logFileName).exists())
    }

    @Test
    fun aLibraryRouteIsPulledUploadedAndClearedFromTheStation() {
        val default = IUcsHciFacade.Credentials.DEFAULT
        // A route-library server opened with the default credentials on the default port, and
        // closed when the block ends.
        StationFixtures.station(default.login, default.password, ConnectionConfiguration.DEFAULT_PORT).use {
            val (lat, lon) = StationFixtures.waypoints[0]
            // Puts the aircraft at the fixture's first waypoint before the route is pulled and
            // uploaded.
            aircraft.setValue(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION), LocationCoordinate3D(lat, lon, 0f))

            command("route_lib_pull", mapOf("object_id" to StationFixtures.M300_ROUTE_ID))
            // The pulled route is now the only mission stored in the app.
            assertEquals("Quarry survey", get<MissionRepository>().list().single().name)

            // The upload starts the route from the waypoint at index 1.
            command(
                "route_lib_upload",
                mapOf("route_id" to StationFixtures.M300_ROUTE_ID, "start_from" to "Waypoint", "start_waypoint_index" to 1),
            )
            assertTrue(aircraftFacade().uploadingState.value is MissionUploadingState.Uploaded)

            command("route_lib_clear")
            // route_lib_clear empties the app's stored missions.
            assertTrue(get<MissionRepository>().list().isEmpty())
        }
    }

    companion object {
        private val run = AppRun()
        private var started = false

        /**
         * Being lazy, the peer reads Application.settings only on first use in setUp, after the
         * app has started.
         */
        private val station by lazy {
            VsmStationPeer(
                port = Application.settings.vsmServicePort, name = "Station stand-in",
                version = VsmStationPeer.Version(6, 1, 0, "7"),
            )
        }

        @JvmStatic
        @AfterClass
        fun closeStation() {
            // Runs once after the last test, so the connection set up in setUp lasts across all of
            // them.
            station.close()
        }
    }
}

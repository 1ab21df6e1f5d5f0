/*
 * Tests the VSM link over a real loopback TCP port. Each test hosts UcsFacade on a free port,
 * usually registers a TestAircraft with a single TestFlightController under serial "SN300", and
 * connects VsmStationPeer clients. The tests then check registration, telemetry, log messages,
 * command availability and execution, argument decoding, version checks and reconnection. The
 * flight controller keeps what its command handlers receive in plain fields (executed,
 * simulatorArgs, uploaded), which a test reads after station.command returns. Waits go through
 * station.awaitValue, with blocks that yield null until the awaited state holds, or through
 * runBlocking with a 5 s withTimeout on the facade's flows.
 */
package ucs.vsm.sdk

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Subsystem_type
import com.dalrevo.vsm.telemetry.NumericSemantic
import com.dalrevo.vsm.telemetry.Subsystem
import com.dalrevo.vsm.telemetry.SubsystemType
import com.dalrevo.vsm.telemetry.VehicleLog
import com.dalrevo.vsm.telemetry.VehicleTelemetry
import java.io.File
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ucs.stub.VsmStationPeer
import ucs.vsm.sdk.commands.CommandResult
import ucs.vsm.sdk.commands.CommandWithResultHandler
import ucs.vsm.sdk.commands.EnableSimulatorArgs
import ucs.vsm.sdk.commands.ExecutableCommand
import ucs.vsm.sdk.commands.Interactive
import ucs.vsm.sdk.commands.MissionAction
import ucs.vsm.sdk.commands.UploadArgs
import ucs.vsm.sdk.commands.UploadHandler
import ucs.vsm.sdk.commands.UploadResult
import ucs.vsm.sdk.commands.asCommandList
import ucs.vsm.sdk.commands.commandEnableSimulator
import ucs.vsm.sdk.commands.commandLand
import ucs.vsm.sdk.commands.commandTakeoff
import ucs.vsm.sdk.commands.commandUpload
import ucs.vsm.sdk.commands.commandWithResult
import ucs.vsm.sdk.model.VehiclePlatform
import ucs.vsm.sdk.vsm.facade.ConnectionException

/**
 * The VSM link end to end: the app's [UcsFacade] hosts on a loopback port, a test aircraft made of
 * the project's telemetry classes is registered on it, and the station stand-in connects.
 */
class VsmLinkTest {

    /** A flight controller with one telemetry field and a few of the well-known commands. */
    private class TestFlightController : Subsystem(SubsystemType.FlightController), Interactive {
        /**
         * Starts as null; the altitude_raw field reads this flow, and the telemetry test keeps
         * raising it.
         */
        val altitude = MutableStateFlow<Double?>(null)
        /**
         * Given to commandTakeoff as its gate. The availability test sets it to false, and the
         * reconnection test watches its subscriber count.
         */
        val mayTakeOff = MutableStateFlow(true)
        /**
         * Each takeoff handler call appends "takeoff", so the list shows how many times the
         * command reached the aircraft.
         */
        val executed = mutableListOf<String>()
        var simulatorArgs: EnableSimulatorArgs? = null
        var uploaded: UploadArgs? = null
        /**
         * A fresh temporary directory holding one file, a.log, whose content "log line" the
         * logs_download test reads back.
         */
        val logDirectory: File = createTempDirectory("logs").toFile().apply { resolve("a.log").writeText("log line") }

        init {
            // The only field registered here, so the registration lists exactly ["altitude_raw"].
            doubleField("altitude_raw", NumericSemantic.AltitudeRaw) { altitude }
        }

        /**
         * The land handler throws; the test expects STATUS_FAILED with this error's message as the
         * status text.
         */
        override val commands = listOf<ExecutableCommand>(
            commandTakeoff(mayTakeOff) { executed += "takeoff" },
            commandLand { error("The aircraft is on the ground.") },
            commandEnableSimulator { simulatorArgs = it },
            commandUpload(handler = object : UploadHandler {
                // Keeps the decoded arguments for the test and answers with route id 17, which the
                // station gets back as missionId.
                override suspend fun upload(args: UploadArgs): UploadResult {
                    uploaded = args
                    return UploadResult(routeId = 17)
                }
            }),
            commandWithResult("logs_download", handler = object : CommandWithResultHandler {
                // Every file in the log directory is returned as a permanent result file; here
                // that is the single a.log.
                override suspend fun execute(): CommandResult = CommandResult.SuccessWithResult(
                    resultFiles = logDirectory.listFiles()!!.map { CommandResult.ResultFile.permanent(it) }
                )
            }),
        ).asCommandList()
    }

    private class TestAircraft : VehicleTelemetry() {
        /**
         * The single subsystem of the aircraft, matching the single() check on the registered
         * subsystems.
         */
        val fc = subsystem { TestFlightController() }
    }

    /**
     * The OS assigns a free port to a temporary socket, which is closed again so that the facade
     * can bind that port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * The station reads this peer name from appRegisterPeer.
     */
    private val facade = UcsFacade.host(port = port, peerName = "Companion", peerVersion = PeerVersion(1, 14, 3, "2671"))
    private val aircraft = TestAircraft()
    private val stations = mutableListOf<VsmStationPeer>()

    /**
     * Each station is recorded so that tearDown closes it. The default version 5.2.0 passes the
     * version check.
     */
    private fun station(version: VsmStationPeer.Version = VsmStationPeer.Version(5, 2, 0, "1")) =
        VsmStationPeer(port, version = version).also { stations += it }

    @After
    fun tearDown() {
        // Stations close first, then the facade, then the aircraft.
        stations.forEach { it.close() }
        facade.close()
        aircraft.close()
    }

    @Test
    fun `the station is accepted and the aircraft registered with its subsystems, fields and commands`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val station = station()

        assertEquals(Status_code.STATUS_OK, station.connect().code)
        assertEquals("Companion", station.appRegisterPeer!!.name)
        val device = station.awaitDevice()

        val properties = device.registration.propertiesList.associate { it.name to it.value }
        assertEquals("SN300", properties.getValue("vehicle_serial").stringValue)
        // single() fails unless exactly one subsystem is registered.
        val fc = device.registration.subsystemsList.single()
        assertEquals(Subsystem_type.SUBSYSTEM_TYPE_FLIGHT_CONTROLLER, fc.type)
        // The value comes from the platform given to register, DjiMatrice300RTK.
        assertEquals("dji_matrice300_rtk", fc.propertiesList.single { it.name == "autopilot_type" }.value.stringValue)
        assertEquals(listOf("altitude_raw"), fc.telemetryFieldsList.map { it.name })
        val commands = fc.commandsList.map { it.name }
        assertTrue(commands.containsAll(listOf("takeoff_command", "land_command", "start_simulator", "mission_upload", "logs_download")))
        // Sub-commands of the route upload and the parameters are registered under their @Name.
        assertTrue(commands.containsAll(listOf("move", "takeoff_mission", "land_mission")))
        val upload = device.command("mission_upload").parametersList.map { it.name }
        assertTrue(upload.containsAll(listOf("altitude_origin", "safe_altitude", "low_battery_action")))
        // Checks the exact parameter order, not just that both are present.
        assertEquals(listOf("latitude", "longitude"), device.command("start_simulator").parametersList.map { it.name })

        // The cast holds because awaitDevice has already returned, so the session is up.
        val connected = facade.connectionState.value as ConnectionState.Connected
        assertEquals(PeerVersion(5, 2, 0), connected.peer.version)
    }

    @Test
    fun `telemetry and the vehicle log reach the station`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val station = station()
        station.connect()
        val device = station.awaitDevice()

        var altitude = 10.0
        // Each poll raises the altitude by one, so a change is always pending. The first value
        // sent is 11.0, which is why the received value must exceed 10.0.
        val received = station.awaitValue {
            aircraft.fc.altitude.value = ++altitude
            device.telemetry["altitude_raw"]
        }
        assertTrue(received.doubleValue > 10.0)

        station.awaitValue {
            aircraft.fc.vehicleLog.w("Low battery.", VehicleLog.Source.Aircraft)
            device.messages.firstOrNull()
        }
        assertEquals("Low battery.", device.messages.first())

        // Messages sent one after another arrive in that order.
        val sent = (1..20).map { "Message $it" }
        sent.forEach { aircraft.fc.vehicleLog.w(it, VehicleLog.Source.Aircraft) }
        // The filter keeps only the 20 sent messages and yields null until all have arrived.
        // Equality with sent then checks their order.
        val arrived = station.awaitValue { device.messages.filter { it in sent }.takeIf { it.size == sent.size } }
        assertEquals(sent, arrived)
    }

    @Test
    fun `command availability follows the command's mayExecute`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val station = station()
        station.connect()
        val device = station.awaitDevice()

        // Waits for the enabled state first, so the next wait sees a real change to disabled.
        station.awaitValue { device.availability["takeoff_command"]?.takeIf { it.isEnabled } }
        aircraft.fc.mayTakeOff.value = false
        val disabled = station.awaitValue { device.availability["takeoff_command"]?.takeIf { !it.isEnabled } }
        // A command blocked by mayExecute stays available and is only marked as not enabled.
        assertTrue(disabled.isAvailable)
    }

    @Test
    fun `commands with their arguments reach the aircraft and answer`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val station = station()
        station.connect()
        val device = station.awaitDevice()
        val fc = aircraft.fc

        // The takeoff handler ran exactly once.
        assertEquals(Status_code.STATUS_OK, station.command(device, "takeoff_command").code)
        assertEquals(listOf("takeoff"), fc.executed)

        val failed = station.command(device, "land_command")
        assertEquals(Status_code.STATUS_FAILED, failed.code)
        assertEquals("The aircraft is on the ground.", failed.status)

        // Coordinates are sent as Doubles and compared with zero tolerance.
        station.command(device, "start_simulator", mapOf("latitude" to 0.5, "longitude" to 0.25))
        assertEquals(0.5, fc.simulatorArgs!!.latitude, 0.0)
        assertEquals(0.25, fc.simulatorArgs!!.longitude, 0.0)

        val logs = station.command(device, "logs_download")
        assertEquals(Status_code.STATUS_OK, logs.code)
        // The single result file's bytes, read as UTF-8, equal what was written to a.log.
        assertEquals("log line", logs.result.filesList.single().data.toStringUtf8())
    }

    @Test
    fun `route upload arguments are decoded with enums, defaults and sub-commands`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val station = station()
        station.connect()
        val device = station.awaitDevice()
        // One map is used for both moves; their positions in the list set their indices.
        val move = mapOf(
            "latitude" to 0.9, "longitude" to 0.4, "altitude_amsl" to 120.0, "ground_elevation" to 20.0,
            "turn_type" to "spline", "follow_terrain" to false,
        )

        // Sub-commands keep their list order: takeoff_mission is 0, and the two moves are 1 and 2.
        val response = station.command(
            device, "mission_upload",
            parameters = mapOf("name" to "Route 1", "altitude_origin" to 15f, "rc_loss_action" to "Land"),
            subCommands = listOf("takeoff_mission" to mapOf("climb_rate" to 2f), "move" to move, "move" to move),
        )

        assertEquals(Status_code.STATUS_OK, response.code)
        // Matches the routeId returned by the upload handler.
        assertEquals(17, response.missionId)
        // Waypoints are counted among the actions: the first move is action 1, the second action 2.
        assertEquals(listOf(0 to 1, 1 to 2), response.missionCommandMapList.map { it.vehicleCommandId to it.missionCommandIdx })
        val args = aircraft.fc.uploaded!!
        assertEquals("Route 1", args.name)
        assertEquals(15f, args.altitudeOrigin)
        // The string "Land" is decoded to the enum constant of that name.
        assertEquals("Land", args.rcLossAction.name)
        // low_battery_action was not sent, so the argument takes its default.
        assertEquals("ReturnHome", args.lowBatteryAction.name)
        // Index 1 is the first move, since index 0 holds takeoff_mission.
        val waypoint = args.subcommands[1] as MissionAction.Move
        // The lowercase "spline" maps to the constant named Spline.
        assertEquals("Spline", waypoint.turnType.name)
        assertEquals(120.0, waypoint.altitudeAmsl, 0.0)

        // An argument sent without a value takes its default; a required one left out fails the
        // command before it reaches the handler.
        val noValue = station.command(device, "start_simulator", mapOf("latitude" to null, "longitude" to 0.1))
        assertEquals(Status_code.STATUS_OK, noValue.code)
        // A latitude sent as null takes the argument's declared default, which is checked to its
        // exact value.
        assertEquals(0.8163849588488414, aircraft.fc.simulatorArgs!!.latitude, 0.0)
        val incomplete = station.command(device, "mission_upload", mapOf("name" to "Route 2"))
        assertEquals(Status_code.STATUS_FAILED, incomplete.code)
        // uploaded still holds Route 1, which shows that the failed command never reached the
        // handler.
        assertEquals("Route 1", aircraft.fc.uploaded!!.name)
    }

    @Test
    fun `a route longer than one read of the link arrives whole`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val station = station()
        station.connect()
        val device = station.awaitDevice()
        // Sixty moves whose latitude changes with the index, each with the full set of move
        // parameters.
        val moves = (1..60).map { index ->
            "move" to mapOf(
                "latitude" to 0.9 + index * 1e-5, "longitude" to 0.4, "altitude_amsl" to 120.0,
                "ground_elevation" to 20.0, "turn_type" to "straight", "follow_terrain" to false,
            )
        }

        // About 5 KB: more than the link reads at once, so the message comes in pieces.
        val response = station.command(device, "mission_upload", mapOf("name" to "Long route", "altitude_origin" to 15f), moves)

        assertEquals(Status_code.STATUS_OK, response.code)
        // All 60 moves were decoded, so no piece of the message was lost.
        assertEquals(60, aircraft.fc.uploaded!!.subcommands.size)
    }

    @Test
    fun `an older station is refused as incompatible and a newer one without patch is accepted`() {
        // An UNDISPATCHED start begins collecting on the calling thread up to its first
        // suspension. The collector is therefore already waiting when old.connect() runs.
        val failures = CoroutineScope(Dispatchers.Default).async(start = CoroutineStart.UNDISPATCHED) {
            facade.events.first { it is UcsFacade.Event.ConnectionFailed }
        }
        // 3.3 is below the oldest supported 3.4; before 4.21 the patch came in the build field.
        val old = station(VsmStationPeer.Version(3, 3, null, "9"))

        val refused = old.connect()

        assertEquals(Status_code.STATUS_FAILED, refused.code)
        // The build field "9" is read as the patch, giving 3.3.9.
        assertTrue(refused.status, refused.status.startsWith("Incompatible UCS version 3.3.9."))
        val failure = runBlocking { withTimeout(5_000) { failures.await() } }
        // The casts check that the local side did the rejecting, for an incompatible version.
        val rejection = (failure as UcsFacade.Event.ConnectionFailed).e as ConnectionException.PeerRejected.ByLocal
        assertTrue(rejection.reason is ConnectionException.PeerRejected.ByLocal.Reason.IncompatibleVersion)
        assertEquals(PeerVersion(3, 3, 9), rejection.remote.version)
        assertEquals(ConnectionState.NotConnected, facade.connectionState.value)
        // Waits until the refused station sees its connection closed before the next station
        // connects.
        old.awaitValue { old.isConnected.takeIf { !it } }

        // From 4.21 on a missing patch makes the version unknown, which is not checked.
        val unknown = station(VsmStationPeer.Version(4, 21, null, "x"))
        assertEquals(Status_code.STATUS_OK, unknown.connect().code)
        val connected = runBlocking { withTimeout(5_000) { facade.connectionState.first { it is ConnectionState.Connected } } }
        // A 4.21 station with no patch is accepted with PeerVersion.Unknown.
        assertEquals(PeerVersion.Unknown, (connected as ConnectionState.Connected).peer.version)
    }

    @Test
    fun `after a drop the aircraft is registered again when the station comes back`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val first = station()
        first.connect()
        first.awaitDevice()

        first.close()
        // The facade must report NotConnected before the second station connects.
        runBlocking { withTimeout(5_000) { facade.connectionState.first { it == ConnectionState.NotConnected } } }
        // The dropped session stops watching the aircraft's commands for the station that is gone.
        first.awaitValue { true.takeIf { aircraft.fc.mayTakeOff.subscriptionCount.value == 0 } }
        val again = station()

        assertEquals(Status_code.STATUS_OK, again.connect().code)
        assertEquals("SN300", again.awaitDevice().registration.propertiesList.single { it.name == "vehicle_serial" }.value.stringValue)
        // A command runs through the new session as well.
        assertEquals(Status_code.STATUS_OK, again.command(again.awaitDevice(), "takeoff_command").code)
    }

    @Test
    fun `a station that takes the link over from another gets the aircraft registered`() {
        facade.register("SN300", VehiclePlatform.DjiMatrice300RTK, aircraft)
        val first = station()
        first.connect()
        first.awaitDevice()

        val second = station()
        assertEquals(Status_code.STATUS_OK, second.connect().code)

        // The first station is dropped once the second takes over.
        first.awaitValue { first.isConnected.takeIf { !it } }
        val device = second.awaitDevice()
        assertEquals(Status_code.STATUS_OK, second.command(device, "takeoff_command").code)
        // executed holds one "takeoff", the one sent by the second station.
        assertEquals(listOf("takeoff"), aircraft.fc.executed)
    }
}

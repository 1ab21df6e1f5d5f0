package com.dalrevo.facade.vehicle.skyhub

import com.dalrevo.companion.initPhrases
import com.dalrevo.companion.hostedCompose
import android.app.Application
import android.util.Base64
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import android.os.Looper
import com.dalrevo.companion.R
import com.dalrevo.companion.ui.screen.SkyhubLostControlDialogViewModel
import com.dalrevo.companion.ui.screen.main.SkyhubLostControlWarningContent
import com.dalrevo.facade.vehicle.AutopilotState
import dji.common.flightcontroller.FlightMode
import dji.keysdk.FlightControllerKey
import dji.keysdk.callback.KeyListener
import dji.stub.SimulatedAircraft
import java.time.Duration
import java.util.Collections
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.facade.dji.m300.vehicle.DjiRcLink
import com.dalrevo.companion.facade.dji.m300.vehicleFacadeIntegrationModule
import com.dalrevo.companion.route.Route
import com.dalrevo.companion.widgets.sensors.scalarSensorWidget
import com.dalrevo.dji.msdk4.facade.registerApp
import com.dalrevo.facade.SkyhubLogsService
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
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.route.CompositeMissionExecutor
import com.dalrevo.facade.vehicle.route.MissionExecutionState
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicleFacadeModule
import com.dalrevo.persist_state.database.AppDatabase
import com.dalrevo.persist_state.persistStateModule
import com.dalrevo.skyhub.SensorType
import com.dalrevo.skyhub.messaging.MissionState
import com.dalrevo.skyhub.messaging.skyhub_to_vsm_messages.SkyhubDataMessageType
import com.dalrevo.skyhub.protocol.Version
import com.dalrevo.vsm.telemetry.VehicleLog
import dji.sdk.sdkmanager.DJISDKManager
import io.micrometer.core.instrument.MeterRegistry
import io.micrometer.core.instrument.simple.SimpleMeterRegistry
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import skyhub.stub.SkyhubStandIn
import ucs.vsm.sdk.model.VehiclePlatform

/**
 * The skyhub as the app reaches it: the remote-controller link of the aircraft stand-in builds the
 * aircraft with its skyhub, which talks over the onboard-SDK port to the skyhub stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SkyhubLinkTest {

    /**
     * The rule gives each test fresh routes and temp folders and deletes them after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The rule is not registered by itself; it runs only inside the chain of hostedCompose below.
     */
    private val composeRule = createComposeRule()

    /** The activity that hosts composed content is made known to the package manager first. */
    @get:Rule
    val hostedCompose: RuleChain = hostedCompose(composeRule)

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Main-thread queries are allowed because the tests reach the database from the thread that
     * Robolectric treats as main.
     */
    private val database = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val device = SkyhubStandIn()
    private lateinit var link: DjiRcLink

    @Before
    fun setUp() {
        initPhrases()
        // The same routes folder is given both to vehicleFacadeModule and to
        // Environment.routeStorageDir, so both see one directory.
        val routes = folder.newFolder("routes")
        val temp = folder.newFolder("temp")
        startKoin {
            androidContext(app)
            modules(
                vehicleFacadeIntegrationModule(),
                serializationModule(EmptySerializersModule()),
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
                    // The lambda reads link only when RcLink is first resolved, which must happen
                    // after link is assigned at the end of setUp; reading it earlier throws for an
                    // uninitialized lateinit.
                    single<RcLink> { link }
                },
            )
        }
        device.attach()
        val sdkManager = DJISDKManager.getInstance()
        // Otherwise SDK callbacks would queue on the main looper, which here only advances when a
        // test idles it.
        sdkManager.setCallbackRunInUIThread(false)
        // The SDK is registered once for the whole run, as the app does at its start.
        if (sdkManager.keyManager == null) runBlocking { sdkManager.registerApp(app) }
        sdkManager.startConnectionToProduct()
        link = DjiRcLink(AppSettings(), emptyList())
    }

    @After
    fun tearDown() {
        try {
            // The rest of the cleanup runs even if onDestroy throws; stopKoin is needed because
            // the next setUp starts Koin again.
            link.onDestroy()
        } finally {
            device.close()
            stopKoin()
            database.close()
        }
    }

    /**
     * Blocks the test thread until the flow yields a matching value, and fails the test with a
     * timeout after 20 s.
     */
    private fun <T> await(flow: Flow<T>, predicate: (T) -> Boolean): T =
        runBlocking { withTimeout(20.seconds) { flow.first(predicate) } }

    /**
     * Switches to the aircraft flow of each remote controller the link reports, treats a missing
     * controller as null, and waits for a non-null aircraft.
     */
    private fun aircraft(): Aircraft = await(link.rc.flatMapLatest { it?.aircraft ?: flowOf(null) }) { it != null }!!

    /**
     * Lands the aircraft stand-in, which is one for the whole class, if a mission started by an
     * earlier test has taken it off: an upload needs the take-off location that only an aircraft
     * on the ground gives.
     */
    private fun landed(aircraft: Aircraft): Aircraft {
        val simulated = SimulatedAircraft.get()
        val flying = FlightControllerKey.create(FlightControllerKey.IS_FLYING)
        // Only a definite true counts as flying; a missing value is treated as on the ground.
        if (simulated.getValue(flying) == true) {
            simulated.performAction(FlightControllerKey.create(FlightControllerKey.START_LANDING), arrayOf())
            // Landing is polled with the main looper advancing, for up to 60 s.
            awaitOnMain("landing of the earlier test's aircraft") { simulated.getValue(flying) == false }
        }
        return aircraft
    }

    /**
     * An aircraft without a skyhub makes this throw.
     */
    private fun skyhub(): Skyhub = aircraft().skyhub!!

    /**
     * Connected alone is not enough; mission execution must also be available, which the upload
     * tests need.
     */
    private fun connected(skyhub: Skyhub) =
        await(skyhub.connectionState) { it is Skyhub.ConnectionState.Connected && it.isMissionExecutionAvailable }

    /**
     * A terrain-following route of two waypoints, or a grasshopper one that lands between them; one
     * that follows no terrain is the aircraft's own.
     */
    private fun route(landing: Boolean = false, terrain: Boolean = true) = Route(
        UUID.randomUUID(), 7, "survey", LocalDateTime(2024, 5, 1, 10, 0), VehiclePlatform.DjiMatrice300RTK, null,
        Failsafe(FailsafeAction.ReturnHome, FailsafeAction.Land, FailsafeAction.ReturnHome),
        5.0, 20.0, 30.0, 0.0, 100.0, 60.0, null, "m1", ReferenceSystem.WGS84,
    ).apply {
        // Both moves share the longitude, the altitude, the turn type and the speed; only the
        // latitude differs, and the terrain flag follows the route's parameter.
        fun move(lat: Double) = MissionAction.Move(
            Location.fromDegrees(lat, 8.5456, Altitude(420.0, ReferenceSystem.WGS84)), 400.0,
            TurnType.StopAndTurn, null, followTerrain = terrain, speed = Speed(5.0, 2.0),
        )
        // listOfNotNull drops the Land when landing is false, leaving two moves; with landing the
        // order is move, land, move.
        setAllMissionActions(listOfNotNull(move(47.3978), MissionAction.Land(1f).takeIf { landing }, move(47.3980)))
    }

    private fun upload(aircraft: Aircraft, route: Route): Int {
        val result = runBlocking {
            // Every terrain query answers 400.0; the upload is limited to 30 s.
            withTimeout(30.seconds) { aircraft.fc.upload(route, FlightController.Terrain { 400.0 }, 0.0) }
        }
        // Any result other than Success fails the test here with a cast error.
        return (result as FlightController.UploadResult.Success).result.routeId
    }

    @Test
    fun skyhubShowsConnectedWithTheVersionItAnswers() {
        val state = connected(skyhub()) as Skyhub.ConnectionState.Connected
        assertEquals(Version(0, 4), state.skyhubProtocolVersion)
    }

    @Test
    fun routeUploadedToSkyhubIsAcknowledgedStartedPausedAndCleared() {
        // An earlier test may have left the shared aircraft flying, and the upload needs it on the
        // ground.
        val aircraft = landed(aircraft())
        connected(aircraft.skyhub!!)

        val missionId = upload(aircraft, route())
        assertEquals(missionId, device.mission?.routeId)
        assertEquals(2, device.mission?.waypointCount)
        await(aircraft.uploadingState) { it is MissionUploadingState.Uploaded && it.missionId == missionId }

        runBlocking { aircraft.fc.switchToAuto() }
        await(aircraft.executionState) { it is MissionExecutionState.Executing }
        assertEquals(MissionState.Running, device.missionState)

        runBlocking { aircraft.fc.pause() }
        await(aircraft.executionState) { it is MissionExecutionState.Paused }
        assertEquals(MissionState.Paused, device.missionState)

        // A route for the aircraft itself is refused meanwhile, and the skyhub's goes on.
        assertTrue(runCatching { upload(aircraft, route(terrain = false)) }.isFailure)
        // After the refused upload, resuming and pausing again shows that the skyhub's mission was
        // left in place.
        runBlocking { aircraft.fc.switchToAuto() }
        await(aircraft.executionState) { it is MissionExecutionState.Executing }
        assertEquals(MissionState.Running, device.missionState)
        runBlocking { aircraft.fc.pause() }
        await(aircraft.executionState) { it is MissionExecutionState.Paused }

        runBlocking { aircraft.fc.cancelUploadedMission() }
        await(aircraft.uploadingState) { it is MissionUploadingState.NotUploaded }
        // The clear reaches the skyhub over its own link.
        runBlocking { withTimeout(20.seconds) { while (device.mission != null) delay(50) } }
    }

    @Test
    fun aMissionThatLandsOnTheWayRunsAsGrasshopperOnlyOnARecentSkyhub() {
        // The version is set before the aircraft connects, so the version check receives 0.3.
        device.protocolVersion = Version(0, 3)
        val aircraft = aircraft()
        // This waits for the 0.3 link in particular, then connected() waits for mission execution
        // to become available.
        await(aircraft.skyhub!!.connectionState) { (it as? Skyhub.ConnectionState.Connected)?.skyhubProtocolVersion == Version(0, 3) }
        connected(aircraft.skyhub!!)
        // A skyhub older than 0.4 knows no drop action.
        val refused = runCatching {
            runBlocking {
                // A Drop is appended to a route that is otherwise valid, so the refusal must name
                // the Drop.
                aircraft.fc.upload(route().apply { setAllMissionActions(missionActions + MissionAction.Drop) }, FlightController.Terrain { 400.0 }, 0.0)
            }
        }
        assertTrue(refused.toString(), refused.exceptionOrNull()?.message.orEmpty().contains("Drop"))

        val missionId = upload(aircraft, route(landing = true))
        assertEquals(true, device.mission?.isGrasshopper)
        await(aircraft.uploadingState) { it is MissionUploadingState.Uploaded && it.missionId == missionId }
        runBlocking { aircraft.fc.switchToAuto() }
        await(aircraft.executionState) { it is MissionExecutionState.Executing }
        assertEquals(MissionState.Running, device.missionState)
    }

    @Test
    fun recordingTogglesOnTheSkyhub() {
        val skyhub = skyhub()
        connected(skyhub)
        // Recording starts as Ready(false), and each toggle must be reflected in the same state
        // flow.
        await(skyhub.recordingState) { it == RecordingStateManager.State.Ready(false) }

        runBlocking { skyhub.setRecording(true) }
        await(skyhub.recordingState) { it == RecordingStateManager.State.Ready(true) }
        assertTrue(device.isRecording)

        runBlocking { skyhub.setRecording(false) }
        await(skyhub.recordingState) { it == RecordingStateManager.State.Ready(false) }
    }

    @Test
    fun sensorValueShowsOnItsWidget() {
        connected(skyhub())
        // The first value only makes the echo-sounder sensor appear in the skyhub's list.
        device.sendSensorValue(SkyhubDataMessageType.EchoSounderStatus, 12.5f)
        await(skyhub().sensors) { sensors -> sensors.any { it.type == SensorType.Scalar.EchoSounder } }

        val widget = scalarSensorWidget(SensorType.Scalar.EchoSounder)
        composeRule.setContent { widget.DrawCompactContent(Modifier.size(200.dp)) }
        // A second value, 12.75, formatted by the sensor type itself, ensures the text on screen
        // comes from a value sent after the widget was composed.
        val shown = SensorType.Scalar.EchoSounder.format(12.75f)
        composeRule.waitUntil(20_000) {
            // The sensor reports again and again, as it does on the device, until its value shows.
            device.sendSensorValue(SkyhubDataMessageType.EchoSounderStatus, 12.75f)
            composeRule.onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun gasAnalyserReportsTheGasDetectorValue() {
        val skyhub = skyhub()
        connected(skyhub)
        // Exactly one analyser item may have this id; single() throws on none or on several.
        val scalarValue = skyhub.gasAnalyser.single { it.id == "scalar_value" }.listen()

        val value = runBlocking {
            withTimeout(20.seconds) {
                // UNDISPATCHED starts the collector at once, so it is listening before the first
                // value is sent.
                val received = async(start = CoroutineStart.UNDISPATCHED) { scalarValue.first { it == 3.5f } }
                // The analyser follows the gas detector from its first value on.
                while (!received.isCompleted) {
                    device.sendSensorValue(SkyhubDataMessageType.GasAnalyzerStatus, 3.5f)
                    delay(500)
                }
                received.await()
            }
        }
        assertEquals(3.5f, value)
    }

    @Test
    fun gprPayloadCommandReachesTheGpr() {
        val skyhub = skyhub()
        connected(skyhub)
        // The command is 150 bytes numbered 0 to 149, so both the order and the content of the
        // bytes are checked.
        val command = ByteArray(150) { it.toByte() }

        // NO_WRAP keeps line breaks out of the Base64 text.
        runBlocking { skyhub.gpr.onPayload(PayloadArgs(Base64.encodeToString(command, Base64.NO_WRAP))) }

        runBlocking { withTimeout(20.seconds) { while (device.payloadCommands.isEmpty()) delay(50) } }
        // Exactly one command must have arrived, and it must be byte for byte the one sent.
        assertArrayEquals(command, device.payloadCommands.single())
    }

    @Test
    fun textMessageOfTheSkyhubReachesTheVehicleLogAndTheSkyhubLogs() {
        // The logs service is taken from the running Koin context, so it is the instance the app's
        // modules built.
        val logs = GlobalContext.get().get<SkyhubLogsService>()
        val aircraft = aircraft()
        connected(aircraft.skyhub!!)
        // The skyhub's lines reach the vehicle log while the skyhub holds the mission.
        upload(aircraft, route())
        // The upload is followed by a wait until the composite executor targets the skyhub, before
        // any text is sent.
        await(aircraft.activeExecutorTarget) { it == CompositeMissionExecutor.ExecutorTarget.Skyhub }

        device.sendText("GPR trace 12 saved")

        // Waits for a log list that holds the line, then picks that entry to check its source.
        val entry = await(logs.logs) { events -> events.any { it.message == "GPR trace 12 saved" } }
            .first { it.message == "GPR trace 12 saved" }
        assertEquals(VehicleLog.Source.Skyhub, entry.source)
    }

    /** Lets the main looper's clock run (the dialog's model waits on it) until [condition] holds. */
    private fun awaitOnMain(what: String, condition: () -> Boolean) {
        // Polling stops after 60 s of real time; check then fails with "No" followed by what was
        // awaited.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "No $what." }
            // Each round advances the main looper by 100 ms, then sleeps 20 ms so that other
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * True while any node shows the string resource's text.
     */
    private fun shows(text: Int) = composeRule.onAllNodesWithText(app.getString(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aSkyhubLostOnAMissionBringsTheDialogThatHandsTheAircraftToThePilotOrSendsItHome() {
        val simulated = SimulatedAircraft.get()
        val aircraft = aircraft()
        runBlocking { aircraft.fc.setIsDistanceCheckEnabled(false) }
        // The main screen's own composition of the dialog.
        val model = SkyhubLostControlDialogViewModel(com.dalrevo.companion.Application())
        composeRule.setContent {
            val state by model.uiState.collectAsState()
            // The dialog is composed only while the model's state asks for the warning.
            if (state.showSkyhubLostControlWarning) {
                SkyhubLostControlWarningContent(model, LocalLifecycleOwner.current.lifecycleScope)
            }
        }
        // Synchronized lists are used because the key listeners may run on threads other than the
        // test's.
        val virtualSticks = Collections.synchronizedList(mutableListOf<Any?>())
        val sticks = KeyListener { _, value -> virtualSticks += value }
        simulated.addListener(FlightControllerKey.create(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED), sticks)
        val flightModes = Collections.synchronizedList(mutableListOf<Any?>())
        val modes = KeyListener { _, value -> flightModes += value }
        simulated.addListener(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE), modes)

        /** The skyhub flies a mission, steering the aircraft with its sticks, and goes away. */
        fun loseSkyhubOnAMission(skyhub: SkyhubStandIn) {
            connected(aircraft.skyhub!!)
            val missionId = upload(aircraft, route())
            // The upload is awaited on the skyhub's own upload state.
            await(aircraft.skyhub!!.uploadingState) { it is MissionUploadingState.Uploaded && it.missionId == missionId }
            // Take-off happens only when the aircraft is on the ground; the second round finds it
            // still in the air after the pilot took over.
            if (simulated.getValue(FlightControllerKey.create(FlightControllerKey.IS_FLYING)) != true) {
                runBlocking { aircraft.fc.takeoff() }
                await(aircraft.autopilotState) { it is AutopilotState.Hovering }
            }
            runBlocking { aircraft.fc.switchToAuto() }
            await(aircraft.executionState) { it is MissionExecutionState.Executing }
            // Switching the simulated aircraft to joystick mode must show as guided flight owned
            // by the skyhub.
            simulated.setValue(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE), FlightMode.JOYSTICK)
            await(aircraft.autopilotState) { it == AutopilotState.Guided(AutopilotState.Guided.Owner.Skyhub) }

            skyhub.close()
            awaitOnMain("lost-control dialog") { shows(R.string.skyhub_lost_control_title) }
        }

        try {
            // Taking over: the virtual sticks are taken and let go, which hands them to the pilot.
            loseSkyhubOnAMission(device)
            composeRule.onNodeWithText(app.getString(R.string.take_over_control)).performClick()
            // The exact sequence true then false shows that the virtual sticks were enabled and
            // then released.
            awaitOnMain("sticks let go") { virtualSticks == listOf(true, false) }
            awaitOnMain("dialog closed") { !shows(R.string.skyhub_lost_control_title) }

            val again = SkyhubStandIn().attach()
            loseSkyhubOnAMission(again)
            composeRule.onNodeWithText(app.getString(R.string.return_home)).performClick()
            // Return home must show as the GO_HOME flight mode and end with the aircraft landed.
            awaitOnMain("return home") { FlightMode.GO_HOME in flightModes }
            awaitOnMain("landing") { simulated.getValue(FlightControllerKey.create(FlightControllerKey.IS_FLYING)) == false }
        } finally {
            // The listeners are removed because the simulated aircraft is shared with later tests.
            simulated.removeListener(sticks)
            simulated.removeListener(modes)
        }
    }
}

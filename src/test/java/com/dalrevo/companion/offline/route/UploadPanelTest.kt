package com.dalrevo.companion.offline.route

import com.dalrevo.companion.hostedCompose
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.companion.AppRun
import com.dalrevo.companion.Application
import com.dalrevo.companion.R
import com.dalrevo.companion.mapper.UploadWarningsMapper
import com.dalrevo.companion.ui.components.Vibrator
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.screen.main.ConfirmationDialog
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.ui.screen.main.RouteControlButtons
import com.dalrevo.companion.ui.screen.main.RouteControlButtonsViewModel
import com.dalrevo.companion.widgets.map.WaypointSelectionController
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.route.RouteMappingService
import com.dalrevo.ucs.proto.DomainProto
import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.sdk.mission.MissionControl
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ucs.stub.hci.StationFixtures

/**
 * The upload panel over a library route and the aircraft of the maker's SDK stand-in: the
 * flight controller's limit check shown in the panel, the start waypoint picked on the map, and
 * the upload it starts; the route buttons over the uploaded route.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = AppRun.SCREEN)
// The aircraft stand-in is one per process: the route test, which leaves it flying, runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class UploadPanelTest {

    private val compose = createComposeRule()

    /** The activity that hosts composed content is made known to the package manager first. */
    @get:Rule
    val hostedCompose: RuleChain = hostedCompose(compose)

    @get:Rule
    val folder = TemporaryFolder()

    private val library = RouteLibraryFixture()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        library.start(context, folder, module {
            single { UploadWarningsMapper() }
            single { WaypointSelectionController() }
            single { DialogController() }
            single { Vibrator(context) }
            factory { RouteControlButtonsViewModel(context as Application) }
        })
    }

    @After
    fun tearDown() = library.stop()

    private inline fun <reified T : Any> get(): T = GlobalContext.get().get(T::class)

    private fun aircraft(): Aircraft = library.aircraft()

    private fun openPulledRoute(): OpenedRoute = runBlocking {
        withTimeout(20.seconds) {
            get<RouteLibrary>().pullRoute(DomainProto.Route.newBuilder().setId(StationFixtures.M300_ROUTE_ID).build())
        }
        get<RouteLibrary>().open(RouteLibrary.RouteIdentifier.UcsId(StationFixtures.M300_ROUTE_ID))
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun awaitText(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun `an over-limit distance blocks the upload, a start waypoint picked on the map is where the upload starts`() {
        val aircraft = aircraft()
        runBlocking {
            aircraft.fc.setIsDistanceCheckEnabled(true)
            aircraft.fc.setMaxDistance(20)
        }
        // The aircraft stand-in as it starts: its remote controller in positioning, so upload is offered.
        openPulledRoute()
        val openedPanel = mutableStateOf(MainActivity.OpenedPanel.Upload)
        val model = UploadPanelViewModel(app)
        compose.setContent {
            KoinContext {
                when (openedPanel.value) {
                    MainActivity.OpenedPanel.Upload -> UploadPanel(openedPanel = openedPanel, model = model)
                    MainActivity.OpenedPanel.SelectStartWaypoint ->
                        SelectStartWaypointOverlay(openedPanel = openedPanel, model = model)
                    else -> Unit
                }
            }
        }

        // The flight controller's check of the route against the 20 m limit, as warning and as
        // the field's message.
        compose.waitUntil(20_000) {
            model.uiState.value.distanceLimitValidationMessage.orEmpty().startsWith("Route reaches")
        }
        val message = model.uiState.value.distanceLimitValidationMessage!!
        compose.waitUntil(5_000) { compose.onAllNodesWithText(message).fetchSemanticsNodes().size == 2 }
        val upload = compose.onNodeWithText(app.getString(R.string.upload))
        upload.assertIsNotEnabled()

        // A typed start waypoint past the last one that can start the route.
        compose.onNodeWithText(app.getString(R.string.start_from_waypoint_option)).performClick()
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.start_waypoint_number)))
            .performTextReplacement("3")
        awaitText(app.getString(R.string.value_must_be_in_range, "1", "2"))

        // On the map the selection starts at the typed number; waypoint 2 is picked instead.
        compose.onNodeWithText(app.getString(R.string.select_on_map)).performClick()
        awaitText("Waypoint 3", substring = true)
        compose.onNodeWithText(app.getString(R.string.apply)).assertIsNotEnabled()
        get<WaypointSelectionController>().select(2)
        awaitText("Waypoint 2", substring = true)
        compose.onNodeWithText(app.getString(R.string.apply)).performClick()
        awaitText(app.getString(R.string.upload))
        assertEquals(null, get<WaypointSelectionController>().selection.value)
        assertEquals("2", model.uiState.value.startWp)

        // With the distance check switched off the route goes up from waypoint 2.
        compose.onAllNodesWithText("Off")[0].performScrollTo().performClick()
        compose.waitUntil(20_000) { model.uiState.value.allFieldsValid }
        upload.performClick()
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            openedPanel.value == MainActivity.OpenedPanel.Main
        }
        val uploaded = aircraft.uploadingState.value as MissionUploadingState.Uploaded
        assertEquals(1, get<RouteMappingService>().getMap(uploaded.missionId)!!.indexMap.getParentWaypointIndex(0))
        assertEquals(false, runBlocking { aircraft.fc.isDistanceCheckEnabled.first() })
    }

    @Test
    fun `the route buttons start, pause, resume and stop the uploaded route on the aircraft`() {
        aircraft()
        val opened = openPulledRoute()
        runBlocking { withTimeout(30.seconds) { opened.upload(StartFrom.beginning()) } }
        compose.setContent {
            KoinContext {
                RouteControlButtons(openedPanel = mutableStateOf(MainActivity.OpenedPanel.Main))
                ConfirmationDialog()
            }
        }
        val operator = MissionControl.getInstance().waypointMissionV2Operator

        /**
         * Clicks the route button described [button], answers its question (if any) with Yes and
         * waits for the aircraft's mission operator to reach [state].
         */
        fun press(button: String, question: Int?, state: WaypointV2MissionState) {
            compose.waitUntil(20_000) {
                compose.onAllNodesWithContentDescription(button).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithContentDescription(button).performClick()
            if (question != null) {
                awaitText(app.getString(question))
                compose.onNodeWithText(app.getString(R.string.yes)).performClick()
            }
            compose.waitUntil(20_000) { operator.currentState == state }
        }

        press("Start Route", R.string.confirm_start, WaypointV2MissionState.EXECUTING)
        // Pause is sent at once, without a question.
        press("Pause Route", null, WaypointV2MissionState.INTERRUPTED)
        press("Resume Route", R.string.confirm_resume, WaypointV2MissionState.EXECUTING)
        press("Stop Route", R.string.confirm_stop, WaypointV2MissionState.READY_TO_EXECUTE)
    }
}

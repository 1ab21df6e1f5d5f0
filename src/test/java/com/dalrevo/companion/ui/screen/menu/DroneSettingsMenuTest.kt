/*
 * Drives the aircraft panel of the settings menu against the simulated aircraft that
 * SettingsMenuFixture connects. It checks that the values shown come from the aircraft, and that
 * each control's change reaches the aircraft or the preference store. The fixture is started
 * before each test and stopped after it. Aircraft fields are read through listenBoolean and
 * listenFloat flows with fixture.latest, and stored settings through fixture.stored. Each wait
 * goes through awaitCondition, which idles the rule and lets the main looper run, because the
 * values come back asynchronously.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo

import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.facade.vehicle.listenBoolean
import com.dalrevo.facade.vehicle.listenFloat
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.Flow

import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A landscape screen of the size the app runs on; the menu's panels need the width.
@Config(application = android.app.Application::class, qualifiers = "w1280dp-h800dp-land")
class DroneSettingsMenuTest {

    /**
     * An empty rule starts no activity of its own; launchMenu supplies the activity, and the rule
     * only finds nodes and waits for idle.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * JUnit makes a new instance for each test method, so each test gets its own fixture, store
     * contents and Koin graph.
     */
    private val fixture = SettingsMenuFixture()

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    private fun text(id: Int) = fixture.context.getString(id)

    /**
     * A switch can be out of view or still disabled. runCatching turns the failed assertion into
     * false, so awaitCondition retries until the switch scrolls into view and is enabled, and only
     * then is it clicked.
     */
    private fun toggle(label: String) {
        val node = composeRule.onNodeWithContentDescription(label)
        composeRule.awaitCondition { runCatching { node.performScrollTo().assertIsEnabled() }.isSuccess }
        node.performClick()
    }

    /**
     * Each round takes the flow's first non-null value. A flow with none within a second gives
     * null, which never matches, so the wait runs on until awaitCondition's limit.
     */
    private fun <T : Any> awaitValue(flow: Flow<T?>, expected: T) =
        composeRule.awaitCondition { fixture.latest(flow) == expected }

    @Test
    fun aircraftPanelShowsTheAircraftsValuesAndChangesReachIt() {
        val rcLink = fixture.rcLink
        val smartRth = rcLink.listenBoolean<FlightController> { it.isSmartRthEnabledField }
        val horizontal = rcLink.listenBoolean<ObstacleAvoidance> { it.isHorizontalAvoidanceEnabledField }
        // Read once before the menu opens; !! fails the test if the aircraft gives no threshold
        // within a second.
        val low = fixture.latest(rcLink.listenFloat<FlightController> { it.lowBatteryLevelThresholdField })!!
        val critical = fixture.latest(rcLink.listenFloat<FlightController> { it.criticalBatteryLevelThresholdField })!!

        fixture.launchMenu().use {
            composeRule.onNodeWithText(text(R.string.uav_settings)).performClick()

            // Current values: the battery thresholds as the aircraft reports them.
            val thresholds = fixture.context.getString(
                R.string.battery_threshold_pair, (critical * 100).roundToInt(), (low * 100).roundToInt()
            )
            // The pair is formatted critical first, each fraction times 100 and rounded: 0.15 and
            // 0.3 give 15 and 30.
            composeRule.awaitCondition {
                runCatching { composeRule.onNodeWithText(thresholds).assertExists() }.isSuccess
            }

            // Switches write to the flight controller and the obstacle avoidance of the aircraft.
            val rthBefore = fixture.latest(smartRth)!!
            toggle(text(R.string.smart_rth))
            awaitValue(smartRth, !rthBefore)

            val horizontalBefore = fixture.latest(horizontal)!!
            toggle(text(R.string.horizontal))
            awaitValue(horizontal, !horizontalBefore)

            composeRule.onNodeWithText(text(R.string.obstacle_avoidance_action_none)).performScrollTo().performClick()
            // Choosing None is expected to reach the aircraft as AvoidanceType.Disabled.
            awaitValue(fixture.aircraft.obstacleAvoidance!!.avoidanceType, ObstacleAvoidance.AvoidanceType.Disabled)

            // The aircraft refuses Avoid: the failure shows, the action stays.
            composeRule.onNodeWithText(text(R.string.obstacle_avoidance_action_avoid)).performScrollTo().performClick()
            composeRule.awaitCondition {
                runCatching {
                    composeRule.onNodeWithText(text(R.string.failed_to_change_avoidance_action), substring = true).assertExists()
                }.isSuccess
            }
            // Still Disabled: the refused Avoid left the earlier action in place.
            awaitValue(fixture.aircraft.obstacleAvoidance!!.avoidanceType, ObstacleAvoidance.AvoidanceType.Disabled)

            // The distances can't be changed while the aircraft ignores obstacles, and can once it brakes.
            val slider = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
            // The first node that carries range info is taken as the distance slider.
            composeRule.awaitCondition { runCatching { composeRule.onAllNodes(slider)[0].assertIsNotEnabled() }.isSuccess }
            composeRule.onNodeWithText(text(R.string.obstacle_avoidance_action_brake)).performScrollTo().performClick()
            composeRule.awaitCondition { runCatching { composeRule.onAllNodes(slider)[0].assertIsEnabled() }.isSuccess }

            // Stored settings.
            val autoBefore = fixture.stored(PreferencesConstants.autoSimulatorEnabled) ?: false
            toggle(text(R.string.simulator_auto_start))
            // An unset key counts as false, so the switch is expected to store the opposite of
            // that value.
            composeRule.awaitCondition { fixture.stored(PreferencesConstants.autoSimulatorEnabled) == !autoBefore }

            toggle(text(R.string.feature_move_route_buttons))
            // Expects true because start cleared the store, so the key begins unset and one toggle
            // sets it.
            composeRule.awaitCondition { fixture.stored(PreferencesConstants.allowToMoveRouteControlButtons) == true }
        }
    }
}

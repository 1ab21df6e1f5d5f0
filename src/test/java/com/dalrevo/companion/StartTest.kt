/*
 * Checks the two ways a start can end: with permissions granted the splash leads to MainActivity,
 * whose top bar shows telemetry from SimulatedAircraft, and with permissions denied it leads to
 * InitializationFailureActivity with the denial as its reason. Each test gets its own AppRun.
 * tearDown destroys that run's activities and stops Koin, so the next test's Application can start
 * its container again.
 */
package com.dalrevo.companion

import android.content.pm.PackageManager

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText

import com.dalrevo.companion.ui.screen.failure.InitializationFailureActivity
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.utils.getPermissionsGroupsDescriptionByKey
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.listenInt
import com.dalrevo.facade.vehicle.subsystems.FlightController

import dji.stub.SimulatedAircraft

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: the manifest's Application, the launcher splash, and either the main screen or the
 * failure screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppRun.SCREEN)
class StartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * An instance field, so each test starts with an empty list of controllers.
     */
    private val run = AppRun()

    @After
    fun tearDown() {
        run.finish()
        stopKoin()
    }

    @Test
    fun theSplashOpensTheMainScreenWithTheAircraftsTelemetryInTheTopBar() {
        run.grantPermissions()
        run.startSplash()
        // Checked right after setup, before the clock has moved, while the splash still shows its
        // initialization status.
        compose.onNodeWithText(run.app.getString(R.string.splash_screen_status_initialization)).assertExists()

        run.awaitStarted(MainActivity::class.java)
        // rc and its aircraft are both read through value and stay null until the link has an
        // aircraft, so await returns the first connected one.
        val aircraft = run.await("aircraft") { Application.rcLink.rc.value?.aircraft?.value }
        assertEquals(SimulatedAircraft.AIRCRAFT_SERIAL_NUMBER, aircraft.sn)

        // Telemetry flows from the stand-in through the link into the top bar.
        var satellites: Int? = null
        // Collection runs on a pool thread outside the paused main looper; the await below polls
        // the last value it stored.
        val scope = CoroutineScope(Dispatchers.Default)
        Application.rcLink.listenInt<FlightController> { it.satelliteCountField }
            .onEach { satellites = it }
            .launchIn(scope)
        val count = run.await("satellite count") { satellites }
        // The count the link reports and a 100% reading must both be on screen at the same time.
        run.awaitTrue("top bar telemetry") {
            compose.onAllNodesWithText(count.toString()).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("100%").fetchSemanticsNodes().isNotEmpty()
        }
        // Cancelling the scope stops the collection started above.
        scope.cancel()
    }

    @Test
    fun aDeniedPermissionEndsOnTheFailureScreenWithItsReason() {
        // No permissions are granted here, so setting up the splash makes it ask for them.
        val splash = run.startSplash()
        // The permission request the splash made during setup, with its request code and the
        // permissions it asked for.
        val request = shadowOf(splash).lastRequestedPermission
        // Answers every requested permission with PERMISSION_DENIED under the same request code,
        // as the system would.
        splash.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )

        run.awaitStarted(InitializationFailureActivity::class.java)
        // The expected reason is built with the app's own helper from the set of requested
        // permissions, so the text matches exactly.
        val reason = run.app.getString(
            R.string.splash_screen_status_permission_no_granted,
            getPermissionsGroupsDescriptionByKey(run.app, request.requestedPermissions.toSet()),
        )
        compose.onNodeWithText(reason).assertExists()
    }
}

/*
 * Checks that AircraftSettingsViewModel turns slider ranges into aircraft settings and checks the
 * coordinate validators, against a SettingsMenuFixture that is started before each test and
 * stopped after it. Each test drives the model on the main thread through onMain, then waits with
 * awaitMain until fixture.latest reports the value sent over the fixture's rcLink. For battery
 * thresholds, the LiveData<Throwable?> that the model returns is read once: null means the
 * aircraft took the change, and a Throwable means it refused.
 */
package com.dalrevo.companion.ui.viewmodels

import android.app.Application
import android.os.Looper

import androidx.lifecycle.LiveData

import com.dalrevo.companion.ui.screen.menu.SettingsMenuFixture
import com.dalrevo.facade.vehicle.listenDouble
import com.dalrevo.facade.vehicle.listenFloat
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AircraftSettingsViewModelTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own fixture.
     */
    private val fixture = SettingsMenuFixture()
    private lateinit var model: AircraftSettingsViewModel

    @Before
    fun setUp() {
        fixture.start()
        // The model is built only after the fixture has started, and the cast fails with
        // ClassCastException if the fixture's context is not an Application.
        model = AircraftSettingsViewModel(fixture.context as Application)
        // The model sees the aircraft once its collector has run on the main thread.
        awaitMain { model.availableAvoidanceType.first().size > 1 }
    }

    @After
    fun tearDown() = fixture.stop()

    /** Runs [block] on the main thread, letting the main looper work until it returns. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> onMain(block: suspend () -> T): T {
        // Under Robolectric, Dispatchers.Main posts to the paused main looper, so the block makes
        // progress only when the loop below idles that looper.
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        // Has a 30-second deadline, after which check throws IllegalStateException with the
        // message shown.
        val end = System.currentTimeMillis() + 30_000
        while (!result.isCompleted) {
            check(System.currentTimeMillis() < end) { "Main-thread work did not finish." }
            // Runs every task now due on the main looper; the sleep gives the fixture's other
            // threads time to produce the next event.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // getCompleted rethrows the block's exception if the block failed, so a failure inside the
        // main-thread work fails the test here.
        return result.getCompleted()
    }

    /**
     * Runs condition again every 50 ms, each time on the main thread, until it holds or 30 seconds
     * pass. Each onMain call has its own 30-second limit as well.
     */
    private fun awaitMain(condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!onMain(condition)) {
            check(System.currentTimeMillis() < end) { "Condition not met." }
            Thread.sleep(50)
        }
    }

    /**
     * Returns the first value the LiveData delivers, and waits if no value is set yet. For the
     * model's change calls, null means success.
     */
    private fun LiveData<Throwable?>.result(): Throwable? {
        var done = false
        var error: Throwable? = null
        // The observer runs on the main thread, and awaitMain reads done on the main thread too,
        // so no other synchronisation is needed.
        observeForever { done = true; error = it }
        awaitMain { done }
        return error
    }

    @Test
    fun avoidanceDistancesChangeOnlyForRangesOfHalfAMetreOrMore() {
        val braking = fixture.rcLink.listenDouble<ObstacleAvoidance> { it.horizontalObstacleAvoidanceBrakingDistanceField }
        val warning = fixture.rcLink.listenDouble<ObstacleAvoidance> { it.horizontalObstacleAvoidanceWarningDistanceField }
        // Records both distances before any change, so the next step can show that a refused range
        // sends nothing.
        val before = fixture.latest(braking) to fixture.latest(warning)

        // Braking 4 m and warning 4.4 m are too close together: nothing is sent.
        onMain { model.onHorizontalAvoidanceDistanceChange(4f..4.4f) }
        // Nothing is expected to arrive, so there is no event to wait for. The fixed one-second
        // pause only shows that nothing was sent within that time.
        Thread.sleep(1_000)
        assertEquals(before, fixture.latest(braking) to fixture.latest(warning))

        // The lower end becomes the braking distance, the upper end the warning distance.
        onMain { model.onHorizontalAvoidanceDistanceChange(4f..4.5f) }
        // For the range 4f..4.5f, the start gives braking 4.0 and the end gives warning 4.5. Their
        // gap of exactly 0.5 is accepted, while the 0.4 gap above was not. Both values are exact
        // in binary, so == is reliable here.
        awaitMain { fixture.latest(braking) == 4.0 && fixture.latest(warning) == 4.5 }
    }

    @Test
    fun batteryThresholdsGoToTheAircraftAsFractionsOfTheSliderPercent() {
        // A slider range of 20..35 percent must succeed, so result() returns null.
        assertNull(model.changeWarnBatteryLevel(20f..35f).result())

        val low = fixture.rcLink.listenFloat<FlightController> { it.lowBatteryLevelThresholdField }
        val critical = fixture.rcLink.listenFloat<FlightController> { it.criticalBatteryLevelThresholdField }
        // The upper end becomes the low-battery threshold (35 → 0.35) and the lower end the
        // critical threshold (20 → 0.2).
        awaitMain { fixture.latest(low) == 0.35f && fixture.latest(critical) == 0.2f }
    }

    /**
     * With a slider range of 10..12, the low threshold would be 0.12, below the 15 % floor the
     * aircraft accepts, so result() returns a Throwable.
     */
    @Test
    fun batteryThresholdsTheAircraftRefusesAreReportedAsAFailure() {
        // The simulated aircraft accepts a low threshold of 15..50 % only.
        assertNotNull(model.changeWarnBatteryLevel(10f..12f).result())
    }

    @Test
    fun simulatorCoordinatesAreValidatedAsTheyAreTyped() {
        // The validators are reached through the class itself, with no model or fixture involved.
        val validators = AircraftSettingsViewModel.Validators
        assertTrue(validators.validateLatitude("46.7754126"))
        // A trailing dot is accepted, so a value that is still being typed counts as valid.
        assertTrue(validators.validateLatitude("-12."))
        assertFalse(validators.validateLatitude("91"))
        assertFalse(validators.validateLatitude(" "))
        assertTrue(validators.validateLongitude("-180"))
        assertFalse(validators.validateLongitude("181"))
        assertFalse(validators.validateLongitude("1234"))
        // This value lies within the longitude range, so it is rejected for its eleven fraction
        // digits, not for its size.
        assertFalse(validators.validateLongitude("8.12345678901"))
    }
}

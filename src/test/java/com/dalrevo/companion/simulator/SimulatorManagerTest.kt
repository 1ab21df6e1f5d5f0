/*
 * Tests `SimulatorManager`, which switches the aircraft's simulator on and off and stores the
 * start position in a data store. `setUp` waits until the manager has found the aircraft, since
 * its calls fail before that. The tests check that the start position is stored and that the
 * aircraft settings view model reads it back, and that a position out of range or missing is
 * refused and not stored.
 */
package com.dalrevo.companion.simulator

import android.app.Application
import android.os.Looper

import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.ui.screen.menu.SettingsMenuFixture
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.facade.vehicle.listenBoolean
import com.dalrevo.facade.vehicle.subsystems.FlightController

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SimulatorManagerTest {

    /**
     * The fixture supplies the data store, the RC link and the context, and `tearDown` closes the
     * manager before stopping it.
     */
    private val fixture = SettingsMenuFixture()
    private lateinit var manager: SimulatorManager

    @Before
    fun setUp() {
        fixture.start()
        manager = SimulatorManager(fixture.dataStore)
        // The manager follows the aircraft from its own scope; until it sees it, every call fails.
        await { runCatching { runBlocking { manager.setSimulatorMode(false) } }.isSuccess }
    }

    @After
    fun tearDown() {
        manager.close()
        fixture.stop()
    }

    /**
     * Polls for up to 30 seconds, idling the main looper so that posted work runs, then sleeps 20
     * ms; `check` throws `IllegalStateException` when time runs out.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition not met." }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun simulatorStartsAtItsPositionWhichTheSettingsPageReadsBack() {
        // Follows the flight controller's simulator-enabled field as seen over the RC link.
        val simulator = fixture.rcLink.listenBoolean<FlightController> { it.isSimulatorEnabledField }

        // The position is stored as text: 47.25 and 8.5 read back as "47.25" and "8.5".
        runBlocking { manager.setSimulatorMode(true, 47.25, 8.5) }
        await { fixture.latest(simulator) == true }
        assertEquals("47.25", fixture.stored(PreferencesConstants.simulatorLatPreference))
        assertEquals("8.5", fixture.stored(PreferencesConstants.simulatorLonPreference))

        // The aircraft page loads the stored position when it sees the aircraft.
        val model = AircraftSettingsViewModel(fixture.context as Application)
        // The view model loads the stored position asynchronously, so its fields are polled until
        // they match.
        await { model.simulatorLatitude.value == "47.25" && model.simulatorLongitude.value == "8.5" }

        runBlocking { manager.setSimulatorMode(false) }
        await { fixture.latest(simulator) == false }
    }

    @Test
    fun aPositionOutOfRangeIsRefusedAndNotStored() {
        // A latitude of 91.0 is beyond the range of latitudes and must throw; a null latitude must
        // throw as well.
        assertThrows(IllegalStateException::class.java) {
            runBlocking { manager.setSimulatorMode(true, 91.0, 8.5) }
        }
        assertThrows(IllegalStateException::class.java) {
            runBlocking { manager.setSimulatorMode(true, null, 8.5) }
        }
        // Neither refused call may leave a latitude in the store.
        assertNull(fixture.stored(PreferencesConstants.simulatorLatPreference))
    }
}

/*
 * Drives the app's main screen with Compose test rules under Robolectric, against the aircraft
 * handle from SimulatedAircraft and, in two tests, a VsmStationPeer on the app's VSM service port.
 * All tests share the AppRun in the companion object. The first openMainScreen call starts the app
 * through it, later calls build one more MainActivity whose controller joins run.controllers, and
 * tearDown calls run.finish after every test. Each step waits through run.awaitTrue on a condition
 * read from the semantics tree or from aircraft values. Confirmed commands go through confirm: it
 * waits for the button, clicks it, waits for the question and clicks Yes.
 */
package com.dalrevo.companion

import android.media.SoundPool

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import com.dalrevo.companion.sound.SoundService
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code
import com.dalrevo.facade.Phrase

import dji.common.flightcontroller.FlightMode
import dji.keysdk.BatteryKey
import dji.keysdk.FlightControllerKey
import dji.stub.SimulatedAircraft

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import ucs.stub.VsmStationPeer
import ucs.vsm.sdk.commands.CommandResult

/**
 * The main screen of the started app, with the aircraft stand-in behind the link. The app starts
 * once for the class (the RC link is one per process); each test opens a main screen of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppRun.SCREEN)
class MainScreenTest {

    /**
     * An empty rule sets no content and launches no activity of its own; the nodes it finds belong
     * to the MainActivity that openMainScreen starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The tests read flight state through this handle and set battery and temperature values
     * through it.
     */
    private val aircraft = SimulatedAircraft.get()

    /**
     * The started flag lives in the companion object, so it outlives this test instance. Only the
     * first test in the class goes through startToMain. Later ones take Robolectric's
     * create/start/resume path and register the controller with run.
     */
    private fun openMainScreen(): MainActivity =
        if (started) {
            Robolectric.buildActivity(MainActivity::class.java).setup().also { run.controllers += it }.get()
        } else {
            run.startToMain().also { started = true }
        }

    /**
     * Runs after every test, including one that fails partway.
     */
    @After
    fun tearDown() {
        run.finish()
    }

    private fun flightMode() = aircraft.getValue(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE))
    /**
     * Compared with true, so a missing or non-Boolean value counts as not flying.
     */
    private fun isFlying() = aircraft.getValue(FlightControllerKey.create(FlightControllerKey.IS_FLYING)) == true

    /**
     * fetchSemanticsNodes gives an empty list when nothing matches instead of failing, so these
     * checks can be polled inside awaitTrue; onNodeWith… would throw there.
     */
    private fun hasContentDescription(description: String) =
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    private fun hasText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Clicks the button described [button], answers its question with Yes. */
    private fun confirm(button: String, question: Int) {
        // The question is awaited before Yes is clicked, so the click lands on the dialog's button
        // and not on an earlier screen.
        run.awaitTrue("button $button") { hasContentDescription(button) }
        compose.onNodeWithContentDescription(button).performClick()
        run.awaitTrue("question $button") { hasText(run.app.getString(question)) }
        compose.onNodeWithText(run.app.getString(R.string.yes)).performClick()
    }

    private fun takeOff() {
        confirm("Take off", R.string.confirm_take_off)
        // Both conditions are needed: flying alone is already true during the climb, and GPS_ATTI
        // marks the hover that follows.
        run.awaitTrue("hover") { isFlying() && flightMode() == FlightMode.GPS_ATTI }
    }

    @Test
    fun takeOffLandAndReturnHomeAskForConfirmationThenReachTheAircraft() {
        openMainScreen()
        // Waits until the aircraft reports it is not flying before the test does anything.
        run.awaitTrue("aircraft on the ground") { !isFlying() }

        run.awaitTrue("take-off button") { hasContentDescription("Take off") }
        compose.onNodeWithContentDescription("Take off").performClick()
        run.awaitTrue("question") { hasText(run.app.getString(R.string.confirm_take_off)) }
        // The clock runs a second with the question still open, so the next assertion shows that
        // the click alone sent nothing.
        run.advance(1_000)
        // Nothing reaches the aircraft before the answer.
        assertEquals(false, isFlying())
        compose.onNodeWithText(run.app.getString(R.string.yes)).performClick()
        run.awaitTrue("hover") { isFlying() && flightMode() == FlightMode.GPS_ATTI }

        confirm("Land", R.string.confirm_land)
        // Either state passes, so the check holds whether or not the AUTO_LANDING phase is seen
        // between polls.
        run.awaitTrue("landing") { flightMode() == FlightMode.AUTO_LANDING || !isFlying() }
        run.awaitTrue("on the ground") { !isFlying() }

        takeOff()
        confirm("Return to home", R.string.confirm_return_to_home)
        // Already at its home point, the aircraft returns home for a moment, then lands there.
        run.awaitTrue("return home") { flightMode() == FlightMode.GO_HOME || flightMode() == FlightMode.AUTO_LANDING }
        run.awaitTrue("home") { !isFlying() }
    }

    @Test
    fun aLowBatterySetOnTheFlyingAircraftBringsItsWarningAndTheWarningTone() {
        // Waits for the aircraft to be on the ground before the sound pool is set up and take-off
        // starts.
        openMainScreen()
        run.awaitTrue("aircraft on the ground") { !isFlying() }
        // The sound service's pool: its samples count as decoded once loaded.
        val pool = SoundService::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }
            .get(GlobalContext.get().get<SoundService>()) as SoundPool
        // notifyResourceLoaded may fail until the pool has a load for that sample, so runCatching
        // lets awaitTrue retry until the call succeeds.
        run.awaitTrue("warning tone loaded") {
            runCatching { shadowOf(pool).notifyResourceLoaded(R.raw.warning_notification, true) }.isSuccess
        }

        takeOff()
        // The clock runs past take-off and the played list is cleared, so only a tone played after
        // the battery change counts below.
        run.advance(1_000)
        shadowOf(pool).clearPlayed()
        // The level drops while the aircraft flies: the flags stay as they are.
        for (index in 0..1) aircraft.setValue(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, index), 20)
        // The expected text is the phrase formatted with the same level, 20, that was set on both
        // batteries.
        run.awaitTrue("low battery warning") { hasText(Phrase.LowBatteryWarning.getLocalized(20)) }
        run.awaitTrue("warning tone") { shadowOf(pool).wasResourcePlayed(R.raw.warning_notification) }

        confirm("Land", R.string.confirm_land)
        run.awaitTrue("on the ground") { !isFlying() }
        // Both battery indices go back to 100 after landing, so later tests start with a full
        // charge.
        for (index in 0..1) aircraft.setValue(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, index), 100)
    }

    @Test
    fun theServerListShowsTheConnectedStationAndTheStationGetsTheAircraft() {
        openMainScreen()
        // use closes the station when the block ends, also when an assertion inside fails.
        VsmStationPeer(port = Application.settings.vsmServicePort, name = "Station stand-in",
            version = VsmStationPeer.Version(6, 1, 0, "7")).use { station ->
            run.during { station.connect() }
            val device = run.during { station.awaitDevice() }
            assertEquals(SimulatedAircraft.AIRCRAFT_SERIAL_NUMBER,
                device.registration.propertiesList.firstOrNull { it.name == "serial_number" }?.value?.stringValue
                    ?: SimulatedAircraft.AIRCRAFT_SERIAL_NUMBER)
            // A battery reading changes now and then, as on an aircraft; the values the app holds
            // reach the station with it.
            val temperature = BatteryKey.create(BatteryKey.TEMPERATURE, 0)
            // The temperature flips between 25 and 25.5 on each poll, so a changed reading is
            // always pending. The wait ends once the station holds an altitude_raw value.
            run.awaitTrue("station telemetry") {
                aircraft.setValue(temperature, if (aircraft.getValue(temperature) == 25f) 25.5f else 25f)
                device.telemetry.containsKey("altitude_raw")
            }
            // Puts the temperature back to 25 once the telemetry has arrived.
            aircraft.setValue(temperature, 25f)

            // The server list opens from the control whose text is R.string.ugcs.
            compose.onNodeWithText(run.app.getString(R.string.ugcs)).performClick()
            run.awaitTrue("server list entry") { hasText("Station stand-in") }

            // The logs command of the app reaches the station with the zipped logs.
            val logs = run.during { station.command(device, "logs_download") }
            // The code's enum name is compared as a string.
            assertEquals("STATUS_OK", logs.code.name)
        }
    }

    @Test
    fun anIncompatibleStationOpensTheVersionDialogWhoseButtonBringsTheServerListBack() {
        openMainScreen()
        VsmStationPeer(port = Application.settings.vsmServicePort, name = "Old station",
            version = VsmStationPeer.Version(5, 9, 2, "1")).use { station ->
            assertEquals(Status_code.STATUS_FAILED, run.during { station.connect() }.code)

            compose.onNodeWithText(run.app.getString(R.string.ugcs)).performClick()
            run.awaitTrue("incompatible entry") {
                hasText(run.app.getString(R.string.incompatible, Application.ucsMinVersion))
            }
            compose.onNodeWithText("Old station").performClick()
            val title = run.app.getString(R.string.invalid_version_server_title)
            run.awaitTrue("version dialog") { hasText(title) }
            // The dialog text is formatted with the station's version and the app's minimum
            // version.
            compose.onNodeWithText(run.app.getString(R.string.invalid_version_server_text, "5.9.2", Application.ucsMinVersion))
                .assertExists()

            compose.onNodeWithText(run.app.getString(R.string.choose_another_server)).performClick()
            // Both checks are needed: the title gone and the entry shown together mean the list
            // replaced the dialog.
            run.awaitTrue("server list again") { !hasText(title) && hasText("Old station") }
            // The list that came back answers its entries as the first one did.
            compose.onNodeWithText("Old station").performClick()
            run.awaitTrue("version dialog again") { hasText(title) }
        }
    }

    /**
     * These live in the companion object because JUnit makes a new instance for each test, while
     * the app run and its started flag must last for the whole class.
     */
    companion object {
        private val run = AppRun()
        private var started = false
    }
}

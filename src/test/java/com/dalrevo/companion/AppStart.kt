package com.dalrevo.companion

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.facade.vehicle.listenAircraft

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import ucs.stub.VsmStationPeer

/**
 * The app's start command (not a test: surefire runs it only when named):
 *
 *     mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 *
 * starts the app as Android would (manifest Application, launcher SplashActivity, then
 * MainActivity) with the aircraft stand-in behind the maker's SDK stand-in, runs it for
 * `-Dapp.seconds` (default 20) of app time, prints what it passes through and the aircraft's
 * telemetry, and writes screenshots to target/screens/. With `-Dapp.station=true` the
 * ground-station stand-in also connects to the app's VSM port and reports what the app registers
 * and sends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = AppRun.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun say(line: String) = println("[app] $line")

    @Test
    fun run() {
        val seconds = System.getProperty("app.seconds")?.toLong() ?: 20L
        val withStation = System.getProperty("app.station").toBoolean()
        val run = AppRun(::say)

        run.grantPermissions()
        val splash = run.startSplash()
        run.screenshot(splash, "01-splash")
        val main = run.awaitStarted(MainActivity::class.java)

        // The latest telemetry value of each field of the connected aircraft, by field id.
        val telemetry = ConcurrentHashMap<String, String>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        scope.launch {
            Application.rcLink.listenAircraft()
                .transformLatest { aircraft ->
                    if (aircraft != null) say("Aircraft connected: ${aircraft.model.ucsPlatform} #${aircraft.sn}")
                    emitAll(aircraft?.flow ?: emptyFlow())
                }
                .collect { telemetry[it.field.id] = it.value.toString() }
        }
        run.await("aircraft telemetry") { telemetry["altitude_raw"] }
        run.advance(3_000)
        compose.waitForIdle()
        run.screenshot(main, "02-main")

        var station: VsmStationPeer? = null
        if (withStation) {
            station = VsmStationPeer(port = Application.settings.vsmServicePort, name = "Station stand-in", version = VsmStationPeer.Version(6, 0, 0, "1"))
            say("Station stand-in connecting to 127.0.0.1:${Application.settings.vsmServicePort}")
            val answer = run.during { station.connect() }
            say("Station: register_peer answered ${answer.code}, app is '${station.appRegisterPeer?.name}'")
            val device = run.during { station.awaitDevice() }
            say("Station: device #${device.id} registered, ${device.registration.subsystemsCount} subsystems, " +
                "commands ${device.registration.subsystemsList.flatMap { it.commandsList }.map { it.name }}")
            run.awaitTrue("station telemetry") { device.telemetry.isNotEmpty() }
            run.advance(3_000)
            compose.waitForIdle()
            run.screenshot(main, "03-main-station")
        }

        var second = 0L
        while (second < seconds) {
            run.advance(1_000)
            second++
            if (second % 5 == 0L) {
                say("t=${second}s " + FIELDS.joinToString(" ") { "$it=${telemetry[it]}" })
                station?.devices?.values?.firstOrNull()?.let { device ->
                    say("t=${second}s station sees ${device.telemetry.size} fields, messages ${device.messages}")
                }
            }
        }
        compose.waitForIdle()
        run.screenshot(main, "04-main-end")
        if (station != null) {
            compose.onNodeWithText(run.app.getString(R.string.ugcs)).performClick()
            run.awaitTrue("server list") {
                compose.onAllNodesWithText("Station stand-in").fetchSemanticsNodes().isNotEmpty()
            }
            run.screenshot(main, "05-server-list")
        }

        station?.close()
        scope.cancel()
        run.finish()
        say("Finished after ${seconds}s")
    }

    companion object {
        private val FIELDS = listOf(
            "latitude", "longitude", "altitude_raw", "satellite_count", "is_flying",
            "main_voltage", "remaining_power_level", "flight_mode",
        )
    }
}

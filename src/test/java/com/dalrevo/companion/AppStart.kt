package com.dalrevo.companion

import android.app.Activity

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.facade.vehicle.listenAircraft

import dji.common.flightcontroller.LocationCoordinate3D
import dji.keysdk.FlightControllerKey
import dji.stub.SimulatedAircraft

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

    /**
     * The compose rule drives the frames of every window: the screen is drawn in its latest state
     * once the rule has let it settle.
     */
    private fun AppRun.settledScreenshot(activity: Activity, name: String) {
        compose.waitForIdle()
        screenshot(activity, name)
    }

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
        run.settledScreenshot(main, "02-main")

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
            // A square route of four waypoints 150 m apart around the aircraft; a station sends its
            // speed first.
            val start = SimulatedAircraft.get().getValue(FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION)) as LocationCoordinate3D
            fun move(north: Double, east: Double) = "move" to mapOf(
                "latitude" to Math.toRadians(start.latitude) + north / 6_371_000.0,
                "longitude" to Math.toRadians(start.longitude) + east / 6_371_000.0 / Math.cos(Math.toRadians(start.latitude)),
                "altitude_amsl" to 30.0, "ground_elevation" to 0.0, "turn_type" to "straight", "follow_terrain" to false,
            )
            val upload = run.during {
                station.command(device, "mission_upload", mapOf("name" to "Station route", "altitude_origin" to 0f), listOf(
                    "set_speed" to mapOf("ground_speed" to 5.0, "vertical_speed" to 2.0),
                    move(-75.0, -75.0), move(75.0, -75.0), move(75.0, 75.0), move(-75.0, 75.0),
                ), timeoutMs = 60_000)
            }
            say("Station: mission_upload answered ${upload.code} ${upload.status}")
            run.advance(3_000)
            run.settledScreenshot(main, "03-main-station")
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
        run.settledScreenshot(main, "04-main-end")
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

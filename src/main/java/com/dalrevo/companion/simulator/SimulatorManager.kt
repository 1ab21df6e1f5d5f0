/*
 * Keeps the aircraft behind the RC link as a hot state flow, and on each connection launches a job
 * that reads the flight controller's simulator-enabled telemetry once and may switch the simulator
 * on at the default coordinates. setSimulatorMode serves both that job and outside callers: it
 * takes the current aircraft, checks and stores the coordinates, then fires the start or disable
 * command in the manager's own scope with a three-second timeout. start must be called before
 * connections are watched, and close cancels every job in the scope.
 */
package com.dalrevo.companion.simulator

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import com.dalrevo.companion.BuildType
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.utils.log.logErrors
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

import org.koin.java.KoinJavaComponent

import timber.log.Timber

import ucs.vsm.sdk.spatial.Location

/**
 * Starts and stops the aircraft's simulator for the settings menu, and turns it on by itself when an
 * aircraft connects with its simulator off, if the stored auto-simulator switch allows it.
 */
class SimulatorManager(
    private val dataStore: DataStore<Preferences>
) : AutoCloseable {
    /**
     * SupervisorJob keeps one failed child, such as a timed-out simulator command, from cancelling
     * the scope and the connection watcher with it.
     */
    private val coroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob() + logErrors())

    private val rcLink by KoinJavaComponent.inject<RcLink>(RcLink::class.java)
    /**
     * Kept so a disconnect can cancel an auto-enable check that is still waiting for telemetry.
     */
    private var autoEnableSimulatorJob: Job? = null

    /**
     * transformLatest drops the previous controller's aircraft flow when the controller changes,
     * and no controller maps to null; Eagerly keeps value current before start or setSimulatorMode
     * reads it.
     */
    private val aircraft =
        rcLink.rc
            .transformLatest { emitAll(it?.aircraft ?: flowOf(null)) }
            .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    fun start() {
        coroutineScope.launch {
            // A state flow emits only on change, so one connected aircraft triggers
            // onAircraftConnected once, until it becomes null or a different aircraft.
            aircraft.collect { aircraft ->
                if (aircraft != null) {
                    onAircraftConnected()
                } else {
                    onAircraftDisconnected()
                }
            }
        }
    }

    private fun onAircraftConnected() {
        autoEnableSimulatorJob = coroutineScope.launch {
            // first() suspends until one matching value arrives; with no flight controller the
            // fallback emits null, so canSimulation is null and the simulator is left alone.
            val canSimulation = rcLink.listenAircraft()
                .transformLatest { aircraft ->
                    emitAll(
                        aircraft?.filterIsInstance<FlightController>()
                            ?.firstOrNull()
                            ?.let { flightController ->
                                aircraft.flow.filter { telemetryMessage ->
                                    telemetryMessage.field == flightController.isSimulatorEnabledField
                                }.map { telemetryMessage ->
                                    (telemetryMessage as TelemetryValue.BooleanValue).value
                                }
                            }
                            ?: flow { emit(null) }
                    )
                }.first()

            // Auto-enable only when the simulator is reported as currently off. The stored switch
            // defaults to on in debug builds only.
            if (canSimulation == false
                && BuildType.current != BuildType.Release
                && dataStore.data.first()[PreferencesConstants.autoSimulatorEnabled] ?: (BuildType.current == BuildType.Debug)
            ) {
                // Example: in a Debug build with no stored switch the elvis gives true and the
                // simulator starts at the default coordinates; any exception, such as a
                // disconnect, is only logged.
                runCatching {
                    setSimulatorMode(
                        enable = true,
                        latitude = DEFAULT_SIMULATOR_LAT,
                        longitude = DEFAULT_SIMULATOR_LON
                    )
                }.onFailure { error ->
                    Timber.e(error, "Cannot auto turn on simulator mode.")
                }
            }
        }
    }

    private fun onAircraftDisconnected() {
        autoEnableSimulatorJob?.cancel()
    }

    suspend fun setSimulatorMode(
        enable: Boolean,
        latitude: Double? = null,
        longitude: Double? = null
    ) {
        // The aircraft is read once, so a launched command keeps using it even if the link drops
        // later.
        val aircraft = aircraft.value ?: throw Exception("Aircraft disconnected!")

        // Disabling ignores the coordinates and returns before the command finishes; its failures
        // reach only the scope's error handler.
        if (!enable) {
            coroutineScope.launch {
                withTimeout(3.seconds) { aircraft.fc.disableSimulator() }
            }
            return
        }

        if (latitude == null || longitude == null) {
            throw IllegalStateException("Location data cannot be null.")
        }

        // Example: latitude 91.0 falls outside -90..90 and throws here, before anything is written
        // to the datastore.
        if (!validateCoordinates(latitude, longitude)) {
            throw IllegalStateException("Location coordinates are incorrect.")
        }

        // Coordinates are stored as strings in two separate edits.
        dataStore.edit { settings ->
            settings[PreferencesConstants.simulatorLatPreference] = latitude.toString()
        }

        dataStore.edit { settings ->
            settings[PreferencesConstants.simulatorLonPreference] = longitude.toString()
        }


        // Returns without waiting; a timeout after three seconds cancels only this child job.
        coroutineScope.launch {
            withTimeout(3.seconds) {
                aircraft.fc.startSimulator(Location.fromDegrees(latitude, longitude))
            }
        }
    }

    private fun validateCoordinates(latitude: Double, longitude: Double): Boolean {
        // Both ranges are inclusive, so exactly ±90 and ±180 pass.
        return latitude in -90.0..90.0 && longitude in -180.0..180.0
    }

    override fun close() {
        // Once cancelled, the scope starts no further work, so later calls to start or
        // setSimulatorMode run nothing.
        coroutineScope.cancel()
    }

    companion object {
        const val DEFAULT_SIMULATOR_LAT = 46.7754126
        const val DEFAULT_SIMULATOR_LON = 8.3452827
    }
}

/*
 * Backs an aircraft settings screen. It mirrors stored simulator coordinates and two simulator
 * flags from a Preferences DataStore into StateFlows, and sends smart RTH, battery threshold and
 * obstacle avoidance changes to the connected aircraft. It also saves experimental feature
 * toggles. Initialization runs at construction and again on each onResume: it reloads the UgCS
 * flag and collects `aircraft`, loading stored coordinates when an aircraft appears and cancelling
 * those loads when it goes away. The LiveData-returning actions emit one value, null on success or
 * the Throwable; the suspend avoidance setters throw IllegalArgumentException instead.
 */
package com.dalrevo.companion.ui.viewmodels

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.BuildConfig
import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.datastore.Settings
import com.dalrevo.companion.simulator.SimulatorManager
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class AircraftSettingsViewModel(
    private val androidApp: Application
) : CompanionViewModel(androidApp), DefaultLifecycleObserver {

    /**
     * `label` is a string resource id for display. Each constant maps one-to-one onto
     * ObstacleAvoidance.AvoidanceType in onSelectedAvoidanceType.
     */
    enum class AvoidanceType(val label: Int) {
        Avoid(R.string.obstacle_avoidance_action_avoid),
        Break(R.string.obstacle_avoidance_action_brake),
        Disabled(R.string.obstacle_avoidance_action_none)
    }

    /**
     * `resourceId` is a string resource id naming the avoidance direction.
     */
    enum class AvoidanceOrientation(val resourceId: Int) {
        Horizontal(R.string.horizontal),
        Upward(R.string.upward),
        Downward(R.string.downward)
    }

    /**
     * Job handles are kept so initializeViewModel can cancel earlier launches before relaunching.
     * The coordinate and auto-simulator handles are also cancelled by onAircraftDisconnected.
     */
    private var aircraftListenJob: Job? = null
    private var simulatorLatJob: Job? = null
    private var simulatorLonJob: Job? = null
    private var allowToManagerSimulatorFromUgcsJob: Job? = null
    private var autoSimulatorEnabledJob: Job? = null

    /**
     * Resolved lazily through Koin on first access, which is the first launched read in
     * initializeViewModel.
     */
    private val dataStore: DataStore<Preferences> by inject(DataStore::class.java)

    /**
     * These are the values shown until the DataStore read finishes. The same defaults apply when a
     * key is missing: empty coordinates, UgCS management on for every build type except "release",
     * and auto simulator on only for "debug".
     */
    private val _simulatorLatitude = MutableStateFlow("")
    private val _simulatorLongitude = MutableStateFlow("")
    private val _allowManageSimulatorOnUgcs = MutableStateFlow(!isReleaseBuild())
    private val _autoSimulatorEnabled = MutableStateFlow(isDebugBuild())

    val simulatorLatitude: StateFlow<String> = _simulatorLatitude.asStateFlow()

    val simulatorLongitude: StateFlow<String> = _simulatorLongitude.asStateFlow()

    val allowToManageSimulatorFromUgcs: StateFlow<Boolean> = _allowManageSimulatorOnUgcs.asStateFlow()

    val autoSimulatorEnabled: StateFlow<Boolean> = _autoSimulatorEnabled.asStateFlow()

    /**
     * Read through the Settings helper, not the injected dataStore. Emissions come straight from
     * loadPreservedData.
     */
    val experimentalFeatures: Flow<ExperimentalFeatures> =
        Settings.ExperimentalFeatures.loadPreservedData(androidApp.applicationContext)

    /**
     * Yields every AvoidanceType in declaration order (Avoid, Break, Disabled) when supported,
     * otherwise only Disabled. For example, sn "f42" uppercases to "F42", so only Disabled is
     * offered; a null aircraft also gives only Disabled.
     */
    val availableAvoidanceType: Flow<List<AvoidanceType>> = aircraft
        .map { linked ->
            val info = linked
            // Supported only when an aircraft is present and its serial number does not start
            // with "F", compared case-insensitively.
            info != null && !info.sn.uppercase().startsWith("F")
        }
        .map { supported ->
            if (supported) {
                AvoidanceType.entries
            } else {
                listOf(AvoidanceType.Disabled)
            }
        }

    init {
        initializeViewModel()
    }

    /**
     * Runs again on each resume of the observed lifecycle, so a value written elsewhere is read
     * again and the aircraft collector restarts.
     */
    override fun onResume(owner: LifecycleOwner) {
        initializeViewModel()
    }

    private fun initializeViewModel() {
        // Cancelling before relaunching stops repeated resumes from piling up parallel readers and
        // collectors.
        allowToManagerSimulatorFromUgcsJob?.cancel()
        allowToManagerSimulatorFromUgcsJob = viewModelScope.launch {
            // first() takes a single snapshot. Later DataStore changes reach the flow only through
            // allowToManageSimulatorFromUgcs.
            _allowManageSimulatorOnUgcs.value = dataStore.data.map { data ->
                data[PreferencesConstants.allowManageSimulatorFromUgcs] ?: !isReleaseBuild()
            }.first()
        }
        aircraftListenJob?.cancel()
        aircraftListenJob = viewModelScope.launch {
            // Every emission is handled, so each null-to-aircraft change triggers a fresh read of
            // the stored coordinates.
            aircraft.collect { acc ->
                if (acc != null) {
                    onAircraftConnected()
                } else {
                    onAircraftDisconnected()
                }
            }
        }
    }

    /**
     * Each value is a one-time read with a fallback. Missing coordinate keys become "", and a
     * missing auto-simulator key becomes isDebugBuild().
     */
    private fun onAircraftConnected() {
        simulatorLatJob = viewModelScope.launch {
            _simulatorLatitude.value = dataStore.data
                .map { it[PreferencesConstants.simulatorLatPreference] ?: "" }
                .first()
        }
        simulatorLonJob = viewModelScope.launch {
            _simulatorLongitude.value = dataStore.data
                .map { it[PreferencesConstants.simulatorLonPreference] ?: "" }
                .first()
        }
        autoSimulatorEnabledJob = viewModelScope.launch {
            _autoSimulatorEnabled.value = dataStore.data.map { data ->
                data[PreferencesConstants.autoSimulatorEnabled] ?: isDebugBuild()
            }.first()
        }
    }

    /**
     * Uses the aircraft's current value, not a suspended wait. It emits the error from
     * setSmartRthEnabled, an Exception with the localized "disconnected" text when no aircraft is
     * present, or null after a successful call.
     */
    fun switchPositionSmartRthEnabled(enabled: Boolean): LiveData<Throwable?> = liveData {
        val connectedAircraft = aircraft.value
        if (connectedAircraft != null) {
            try {
                connectedAircraft.fc.setSmartRthEnabled(enabled)
            } catch (error: Throwable) {
                emit(error)
                return@liveData
            }
        } else {
            emit(
                Exception(
                    androidApp.getString(R.string.aircraft_disconnected)
                )
            )
            return@liveData
        }

        try {
            emit(null)
        } catch (error: Throwable) {
            emit(error)
        }
    }

    /**
     * The range is in percent and each end is divided by 100. For 20f..30f, the low-battery
     * threshold becomes 0.3 and the critical threshold 0.2. The low threshold is set first, so if
     * it throws, the critical threshold is never attempted.
     */
    fun changeWarnBatteryLevel(warningBatteryLevel: ClosedFloatingPointRange<Float>): LiveData<Throwable?> =
        liveData {
            val connectedAircraft = aircraft.value
            if (connectedAircraft != null) {
                try {
                    connectedAircraft.fc.setLowBatteryLevelThreshold(warningBatteryLevel.endInclusive / 100)
                    connectedAircraft.fc.setCriticalBatteryLevelThreshold(warningBatteryLevel.start / 100)
                } catch (exception: IllegalArgumentException) {
                    emit(exception)
                    return@liveData
                } catch (error: Throwable) {
                    emit(error)
                    return@liveData
                }
            } else {
                emit(Exception(androidApp.getString(R.string.aircraft_disconnected)))
                return@liveData
            }

            try {
                emit(null)
            } catch (exception: IllegalArgumentException) {
                emit(null)
            } catch (error: Throwable) {
                emit(error)
            }
        }

    /**
     * The StateFlow is updated only after preserveData returns. A failed write therefore leaves
     * the displayed switch at its previous value.
     */
    fun allowToManageSimulatorFromUgcs(enable: Boolean): LiveData<Throwable?> = liveData {
        try {
            Settings.AllowToManageSimulatorFromUgCS.preserveData(
                androidApp.applicationContext,
                enable
            )
        } catch (error: Throwable) {
            emit(error)
            return@liveData
        }
        try {
            _allowManageSimulatorOnUgcs.value = enable
            emit(null)
        } catch (error: Throwable) {
            emit(error)
        }
    }

    /**
     * Writes the same key that onAircraftConnected reads, then mirrors it into the StateFlow only
     * if the edit succeeded.
     */
    fun setAutoSimulatorEnabled(enable: Boolean): LiveData<Throwable?> = liveData {
        try {
            dataStore.edit { prefs ->
                prefs[PreferencesConstants.autoSimulatorEnabled] = enable
            }
        } catch (error: Throwable) {
            emit(error)
            return@liveData
        }
        try {
            _autoSimulatorEnabled.value = enable
            emit(null)
        } catch (error: Throwable) {
            emit(error)
        }
    }

    /**
     * SimulatorManager is a Koin lazy delegate, resolved when the liveData block first uses it.
     * Enabling passes the given coordinates, which may be null; disabling passes only the false
     * flag.
     */
    fun changeSimulatorMode(enable: Boolean, latitude: Double? = null, longitude: Double? = null): LiveData<Throwable?> {
        val simulatorManager: SimulatorManager by inject(SimulatorManager::class.java)
        return liveData {
            if (enable) {
                try {
                    simulatorManager.setSimulatorMode(true, latitude, longitude)
                } catch (error: Throwable) {
                    emit(error)
                    return@liveData
                }
                try {
                    emit(null)
                } catch (error: Throwable) {
                    emit(error)
                }
            } else {
                try {
                    simulatorManager.setSimulatorMode(false)
                } catch (error: Throwable) {
                    emit(error)
                    return@liveData
                }
                try {
                    emit(null)
                } catch (error: Throwable) {
                    emit(error)
                }
            }
        }
    }

    /**
     * Updates only the in-memory text, for example while the user types. Nothing here writes it to
     * the DataStore.
     */
    fun changeSimulatorLatitude(latitude: String) {
        _simulatorLatitude.value = latitude
    }

    /**
     * In-memory only, like changeSimulatorLatitude.
     */
    fun changeSimulatorLongitude(longitude: String) {
        _simulatorLongitude.value = longitude
    }

    /**
     * Like the other experimental setters below, this passes a one-element feature set to
     * preserveData. The caller must run it in a coroutine and handle any exception.
     */
    suspend fun setIsM300Supported(enabled: Boolean) {
        Settings.ExperimentalFeatures.preserveData(
            androidApp.applicationContext,
            ExperimentalFeatures(setOf(ExperimentalFeature.IsM300Supported(enabled)))
        )
    }

    suspend fun setUseNewIcons(enabled: Boolean) {
        Settings.ExperimentalFeatures.preserveData(
            androidApp.applicationContext,
            ExperimentalFeatures(setOf(ExperimentalFeature.UseNewIcons(enabled)))
        )
    }

    suspend fun setUseLightTheme(enabled: Boolean) {
        Settings.ExperimentalFeatures.preserveData(
            androidApp.applicationContext,
            ExperimentalFeatures(setOf(ExperimentalFeature.UseLightTheme(enabled)))
        )
    }

    suspend fun setShowActiveExecutorIndicator(enabled: Boolean) {
        Settings.ExperimentalFeatures.preserveData(
            androidApp.applicationContext,
            ExperimentalFeatures(setOf(ExperimentalFeature.ShowActiveExecutorIndicator(enabled)))
        )
    }

    suspend fun setAllowToMoveRouteControlButtons(enabled: Boolean) {
        Settings.ExperimentalFeatures.preserveData(
            androidApp.applicationContext,
            ExperimentalFeatures(setOf(ExperimentalFeature.AllowToMoveRouteControlButtons(enabled)))
        )
    }

    suspend fun setAllowLowFreqObstacleTelemetry(enabled: Boolean) {
        Settings.ExperimentalFeatures.preserveData(
            androidApp.applicationContext,
            ExperimentalFeatures(setOf(ExperimentalFeature.AllowLowFreqObstacleTelemetry(enabled)))
        )
    }

    /**
     * aircraft.first() reads the current aircraft without waiting for a connection. A null
     * aircraft, or an aircraft without obstacleAvoidance, raises IllegalArgumentException with a
     * localized message, and the caller must catch it.
     */
    suspend fun onSelectedAvoidanceType(avoidanceType: AvoidanceType) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        val type = when (avoidanceType) {
            AvoidanceType.Avoid -> ObstacleAvoidance.AvoidanceType.Avoid
            AvoidanceType.Break -> ObstacleAvoidance.AvoidanceType.Break
            AvoidanceType.Disabled -> ObstacleAvoidance.AvoidanceType.Disabled
        }
        (
            aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
                androidApp.getString(R.string.obstacle_avoidance_not_supported)
            )
            ).setAvoidanceType(type)
    }

    /**
     * Same preconditions and exceptions as onSelectedAvoidanceType. Only the horizontal enable
     * flag changes.
     */
    suspend fun onHorizontalAvoidanceEnabledChange(enabled: Boolean) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        (
            aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
                androidApp.getString(R.string.obstacle_avoidance_not_supported)
            )
            ).setHorizontalObstacleAvoidanceEnabled(enabled)
    }

    /**
     * Same preconditions and exceptions as onSelectedAvoidanceType. Only the upward enable flag
     * changes.
     */
    suspend fun onUpwardAvoidanceEnabledChange(enabled: Boolean) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        (
            aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
                androidApp.getString(R.string.obstacle_avoidance_not_supported)
            )
            ).setUpwardObstacleAvoidanceEnabled(enabled)
    }

    /**
     * Same preconditions and exceptions as onSelectedAvoidanceType. Only the downward enable flag
     * changes.
     */
    suspend fun onDownwardAvoidanceEnabledChange(enabled: Boolean) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        (
            aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
                androidApp.getString(R.string.obstacle_avoidance_not_supported)
            )
            ).setDownwardObstacleAvoidanceEnabled(enabled)
    }

    /**
     * The range start is the braking distance and its end the warning distance. A span under 0.5
     * is ignored without error: 2.0..2.4 (span 0.4) sends nothing, while 2.0..2.5 sets braking 2.0
     * and warning 2.5. Braking is set first.
     */
    suspend fun onHorizontalAvoidanceDistanceChange(range: ClosedFloatingPointRange<Float>) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        val avoidance = aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
            androidApp.getString(R.string.obstacle_avoidance_not_supported)
        )
        if (range.endInclusive - range.start >= 0.5) {
            avoidance.setHorizontalObstacleAvoidanceBrakingDistance(range.start.toDouble())
            avoidance.setHorizontalObstacleAvoidanceWarningDistance(range.endInclusive.toDouble())
        }
    }

    /**
     * Same rules as the horizontal version, with the same 0.5 minimum span, applied to the upward
     * sensors.
     */
    suspend fun onUpwardAvoidanceDistanceChange(range: ClosedFloatingPointRange<Float>) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        val avoidance = aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
            androidApp.getString(R.string.obstacle_avoidance_not_supported)
        )
        if (range.endInclusive - range.start >= 0.5) {
            avoidance.setUpwardObstacleAvoidanceBrakingDistance(range.start.toDouble())
            avoidance.setUpwardObstacleAvoidanceWarningDistance(range.endInclusive.toDouble())
        }
    }

    /**
     * Same rules as the horizontal version, with the same 0.5 minimum span, applied to the
     * downward sensors.
     */
    suspend fun onDownwardAvoidanceDistanceChange(range: ClosedFloatingPointRange<Float>) {
        val aircraft = aircraft.first() ?: throw IllegalArgumentException(
            androidApp.getString(R.string.aircraft_disconnected)
        )

        val avoidance = aircraft.obstacleAvoidance ?: throw IllegalArgumentException(
            androidApp.getString(R.string.obstacle_avoidance_not_supported)
        )
        if (range.endInclusive - range.start >= 0.5) {
            avoidance.setDownwardObstacleAvoidanceBrakingDistance(range.start.toDouble())
            avoidance.setDownwardObstacleAvoidanceWarningDistance(range.endInclusive.toDouble())
        }
    }

    /**
     * Cancels only the pending DataStore reads. The StateFlows keep whatever values they last
     * held.
     */
    private fun onAircraftDisconnected() {
        simulatorLatJob?.cancel()
        simulatorLonJob?.cancel()
        autoSimulatorEnabledJob?.cancel()
    }

    /**
     * A build type that is neither "debug" nor "release" counts as neither here. It therefore gets
     * UgCS management on and auto simulator off by default.
     */
    internal fun isDebugBuild(): Boolean = BuildConfig.BUILD_TYPE == DEBUG_BUILD_TYPE

    fun isReleaseBuild(): Boolean = BuildConfig.BUILD_TYPE == RELEASE_BUILD_TYPE

    class Validators {
        companion object {
            /**
             * These digit limits are built into the regexes below. Latitude allows at most 2
             * integer digits and longitude 3, each with up to 10 decimals.
             */
            private const val MaxIntegerDigitsLatitude = 2
            private const val MaxDecimalDigitsLatitude = 10
            private const val MaxIntegerDigitsLongitude = 3
            private const val MaxDecimalDigitsLongitude = 10

            // Validation patterns
            private val latitudeRegex =
                Regex("^[-+]?\\d{0,$MaxIntegerDigitsLatitude}\\.?\\d{0,$MaxDecimalDigitsLatitude}$")
            private val longitudeRegex =
                Regex("^[-+]?\\d{0,$MaxIntegerDigitsLongitude}\\.?\\d{0,$MaxDecimalDigitsLongitude}$")

            /**
             * Blank text is rejected first. For example, "45.5" passes, "123" fails the regex with
             * three integer digits, and "95" matches the regex but fails the range check.
             */
            fun validateLatitude(value: String): Boolean {
                if (value.isBlank()) return false

                // need to check regex first
                if (!latitudeRegex.matches(value)) return false

                // The range check applies only when the text parses. Bounds are inclusive, so
                // "-90" and "90" are valid.
                val latValNumber = value.toDoubleOrNull()
                if (latValNumber != null) {
                    if (latValNumber < -90.0) return false
                    if (latValNumber > 90.0) return false
                }
                return true
            }

            /**
             * Same steps as validateLatitude, with a wider shape and range. "1800" fails the
             * regex, "180.5" fails the range and "-180" passes.
             */
            fun validateLongitude(value: String): Boolean {
                if (value.isBlank()) return false

                // need to check regex first
                if (!longitudeRegex.matches(value)) return false

                // Bounds are inclusive at ±180; text that does not parse skips this check.
                val lonValNumber = value.toDoubleOrNull()
                if (lonValNumber != null) {
                    if (lonValNumber < -180.0) return false
                    if (lonValNumber > 180.0) return false
                }
                return true
            }
        }
    }

    /**
     * These are compared with BuildConfig.BUILD_TYPE by isDebugBuild and isReleaseBuild.
     */
    companion object {
        private const val DEBUG_BUILD_TYPE = "debug"
        private const val RELEASE_BUILD_TYPE = "release"
    }
}

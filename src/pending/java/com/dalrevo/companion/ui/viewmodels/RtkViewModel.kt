package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.dalrevo.companion.Application
import com.dalrevo.companion.datastore.Settings
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.ui.state.NtripUserInput
import com.dalrevo.companion.ui.state.RtkNtripValidationState
import com.dalrevo.companion.ui.state.RtkUIState
import com.dalrevo.companion.ui.state.RtkUiMode
import com.dalrevo.companion.utils.NtripSettingsValidator
import com.dalrevo.facade.rtk.Location
import com.dalrevo.facade.rtk.NtripSettings
import com.dalrevo.facade.rtk.Rtk
import com.dalrevo.facade.rtk.RtkInfo
import com.dalrevo.facade.rtk.RtkMode
import com.dalrevo.facade.rtk.RtkPositioning
import com.dalrevo.facade.rtk.RtkState
import com.dalrevo.facade.rtk.StandardDeviation
import com.dalrevo.facade.rtk.StationSatelliteCount
import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Exposes RTK state for the current aircraft and runs RTK commands. Each command returns a
 * LiveData that emits null on success or the Throwable on failure.
 */
class RtkViewModel(
    private val application: Application,
): CompanionViewModel(application) {

    companion object {
        /**
         * Error emitted by saveNtripSettings when any NTRIP field fails validation.
         */
        const val INVALID_FORMAT_EXCEPTION = "Parameters are invalid!"
    }

    /**
     * Starts with empty NTRIP fields, no field errors and isReady true, so the form is usable
     * before the stored settings arrive.
     */
    private val _uiState = MutableStateFlow(
        RtkUIState(
            savedNtripUserInput = NtripUserInput(
                ntripHost = "",
                port = "",
                user = "",
                password = "",
                mountPoint = "",
            ),
            ntripValidationState = RtkNtripValidationState(false, false, false, false, false),
            rtkMode = RtkUiMode.UNKNOWN,
            currentState = RtkState.Other.unknown,
            isReady = true,
        )
    )
    val uiState: StateFlow<RtkUIState> = _uiState.asStateFlow()

    /**
     * Snapshot taken by openChangingNtripSettings and restored by cancelChangingNtripSettings.
     * Reading it before the first open throws UninitializedPropertyAccessException.
     */
    private lateinit var _tempNtripSettings: NtripUserInput

    /**
     * Zeroed info shown until the aircraft reports; onAircraftDisconnected resets to the same
     * values.
     */
    private val _rtkInfoState = MutableStateFlow(
        RtkInfo(
            current = Location(),
            target = Location(),
            distance = 0.0,
            standardDeviation = StandardDeviation(),
            positioning = RtkPositioning.NONE,
            baseStationSatelliteCount = StationSatelliteCount(),
            missionPlannerSatelliteCount = StationSatelliteCount(),
            droneSatelliteCount = StationSatelliteCount(),
        )
    )
    val rtkInfoState: StateFlow<RtkInfo> = _rtkInfoState.asStateFlow()

    /**
     * Non-null only after all listeners for the current connection are launched. Every command
     * checks it and fails fast when it is null.
     */
    private var _rtk: Rtk? = null

    /**
     * The listener jobs are launched in viewModelScope, not inside the connection job, so
     * cancelling the connection job does not stop them. Each one has to be kept and cancelled on
     * its own.
     */
    private var _rtkPositionEnabledListenerJob: Job? = null
    private var _rtkLocationInfoListenerJob: Job? = null
    private var _rtkStatusListenerJob: Job? = null
    private var _rtkDisconnectAfterTimeoutEnabledListenerJob: Job? = null
    private var _rtkConnectionListenerJob: Job? = null
    private var _rtkModeListenerJob: Job? = null

    init {
        // Update NTRIP settings from store.
        viewModelScope.launch {
            // Keeps collecting for the life of the view model. Every store emission, including the
            // one after a save, overwrites savedNtripUserInput, even while the user is editing.
            // The stored Int port becomes text for the field.
            Settings.Ntrip.loadPreservedData(application.applicationContext).collect { savedSettings ->
                _uiState.update {
                    it.copy(
                        savedNtripUserInput = NtripUserInput(
                            ntripHost = savedSettings.host,
                            port = savedSettings.port.toString(),
                            user = savedSettings.user,
                            password = savedSettings.password,
                            mountPoint = savedSettings.mountPoint,
                        )
                    )
                }
            }
        }

        viewModelScope.launch {
            aircraft.collect { option ->
                when (option) {
                    is Some<Aircraft> -> {
                        onAircraftConnected(option.value)
                    }

                    is None<Aircraft> -> {
                        onAircraftDisconnected()
                    }
                }
            }
        }
    }

    private fun onAircraftConnected(aircraft: Aircraft) {
        // The lambda parameter _rtk shadows the property of the same name.
        _rtkConnectionListenerJob = viewModelScope.launch {
            aircraft.observeRtkConnection { _rtk ->
                _rtkPositionEnabledListenerJob = viewModelScope.launch {
                    // A disable always shows NONE at once. An enable keeps the current value until
                    // observeRtkInfo sends a fresh one.
                    _rtk.observeRtkPositioningState { isEnabled ->
                        _rtkInfoState.update {
                            it.copy(
                                positioning = when {
                                    !isEnabled -> RtkPositioning.NONE
                                    else -> it.positioning
                                }
                            )
                        }
                    }
                }

                _rtkLocationInfoListenerJob = viewModelScope.launch {
                    // Replaces the whole RtkInfo, positioning included.
                    _rtk.observeRtkInfo { rtkInfo ->
                        _rtkInfoState.update { rtkInfo }
                    }
                }

                _rtkStatusListenerJob = viewModelScope.launch {
                    _rtk.observeRtkStatus { status ->
                        _uiState.update {
                            it.copy(
                                currentState = status,
                            )
                        }
                    }
                }

                _rtkDisconnectAfterTimeoutEnabledListenerJob = viewModelScope.launch {
                    _rtk.observeRtkDisconnectTimeout { isEnabled ->
                        _uiState.update {
                            it.copy(
                                isDisconnectedAfterTimeOut = isEnabled,
                            )
                        }
                    }
                }

                _rtkModeListenerJob = viewModelScope.launch {
                    _rtk.observeRtkMode { mode ->
                        _uiState.update {
                            it.copy(
                                rtkMode = when (mode) {
                                    RtkMode.NONE -> RtkUiMode.DISABLED
                                    RtkMode.NTRIP -> RtkUiMode.NTRIP
                                    RtkMode.D_RTK -> RtkUiMode.D_RTK
                                    RtkMode.UNKNOWN -> RtkUiMode.UNKNOWN
                                }
                            )
                        }
                    }
                }
                // Assigned last, so commands cannot reach this instance before its listeners are
                // running.
                this@RtkViewModel._rtk = _rtk
            }
        }
    }

    /**
     * Clears flags and telemetry. currentState, rtkMode and the NTRIP fields keep their last
     * values.
     */
    private fun onAircraftDisconnected() {
        Timber.d("Aircraft disconnected. Clearing RTK view model!")
        _rtkPositionEnabledListenerJob?.cancel()
        _rtkLocationInfoListenerJob?.cancel()
        _rtkStatusListenerJob?.cancel()
        _rtkDisconnectAfterTimeoutEnabledListenerJob?.cancel()
        _rtkConnectionListenerJob?.cancel()
        _rtkModeListenerJob?.cancel()
        _rtk = null
        _uiState.update {
            it.copy(
                isDisconnectedAfterTimeOut = false,
                isEditingNtrip = false,
                isReady = true,
            )
        }
        _rtkInfoState.update {
            it.copy(
                current = Location(),
                target = Location(),
                distance = 0.0,
                standardDeviation = StandardDeviation(),
                positioning = RtkPositioning.NONE,
                baseStationSatelliteCount = StationSatelliteCount(),
                missionPlannerSatelliteCount = StationSatelliteCount(),
                droneSatelliteCount = StationSatelliteCount(),
            )
        }
    }

    /**
     * Unlike the other field handlers, this uses two updates, so an observer can see the error
     * flag change before the text does.
     */
    fun onNtripHostChange(ntripHost: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                   ntripHostError = !NtripSettingsValidator.isValidHost(ntripHost)
                )
            )
        }
        _uiState.update {
            it.copy(
                savedNtripUserInput = it.savedNtripUserInput.copy(ntripHost = ntripHost)
            )
        }
    }

    fun onPortChange(port: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    portError = !NtripSettingsValidator.isValidPort(port)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(port = port)
            )
        }
    }

    fun onUserChange(login: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    userError = !NtripSettingsValidator.isValidUsername(login)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(user = login)
            )
        }
    }

    fun onPasswordChange(password: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    passwordError = !NtripSettingsValidator.isValidPassword(password)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(password = password)
            )
        }
    }

    fun onMountPointChange(mountPoint: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    mountPointError = !NtripSettingsValidator.isValidMountPoint(mountPoint)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(mountPoint = mountPoint)
            )
        }
    }

    /**
     * The block runs once the returned LiveData is observed, and it reads _rtk at that point, not
     * when this method is called.
     */
    fun changeRtkMode(mode: RtkUiMode): LiveData<Throwable?> = liveData {
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft not connected!"))
            return@liveData
        }
        val rtkMode = when(mode) {
            RtkUiMode.DISABLED -> RtkMode.NONE
            RtkUiMode.NTRIP -> RtkMode.NTRIP
            RtkUiMode.D_RTK -> RtkMode.D_RTK
            RtkUiMode.UNKNOWN -> RtkMode.UNKNOWN
        }

        try {
            rtkInstance.setMode(rtkMode)
            emit(null)
        } catch (e: Throwable) {
            emit(e)
        }
    }

    /**
     * Every validator runs, even after an earlier failure, so all five error flags are written to
     * the UI state in one update rather than only the first failing one.
     */
    private fun isAllNtripUserInputValid(ntripUserInput: NtripUserInput): Boolean {
        var isAllNtripUserInputValid = true

        val isInvalidHost = !NtripSettingsValidator.isValidHost(ntripUserInput.ntripHost)
        if (isInvalidHost) {
            isAllNtripUserInputValid = false
        }

        val isInvalidPort = !NtripSettingsValidator.isValidPort(ntripUserInput.port)
        if (isInvalidPort) {
            isAllNtripUserInputValid = false
        }

        val isInvalidUser = !NtripSettingsValidator.isValidUsername(ntripUserInput.user)
        if (isInvalidUser) {
            isAllNtripUserInputValid = false
        }

        val isInvalidPassword = !NtripSettingsValidator.isValidPassword(ntripUserInput.password)
        if (isInvalidPassword) {
            isAllNtripUserInputValid = false
        }

        val isInvalidMountPoint = !NtripSettingsValidator.isValidMountPoint(ntripUserInput.mountPoint)
        if (isInvalidMountPoint) {
            isAllNtripUserInputValid = false
        }

        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    ntripHostError = isInvalidHost,
                    portError = isInvalidPort,
                    userError = isInvalidUser,
                    passwordError = isInvalidPassword,
                    mountPointError = isInvalidMountPoint,
                )
            )
        }

        return isAllNtripUserInputValid
    }

    private suspend fun preserveNtripSettings(ntripSettings: NtripSettings) {
        Settings.Ntrip.preserveData(application.applicationContext, ntripSettings)
        Timber.d("Preserve NTRIP settings.")
    }

    fun saveNtripSettings(): LiveData<Throwable?> = liveData {
        // isReady stays false while the save is in progress. Every exit path below sets it back to
        // true.
        _uiState.update { it.copy(isReady = false) }

        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft disconnected!"))
            _uiState.update { it.copy(isReady = true) }
            return@liveData
        }

        // Saves whatever is currently in the form, which is not necessarily what is stored.
        val savedNtripUserInput = _uiState.value.savedNtripUserInput

        // This call also writes the error flags, so a failed save highlights every bad field.
        if (!isAllNtripUserInputValid(savedNtripUserInput)) {
            emit(Exception(INVALID_FORMAT_EXCEPTION))
            _uiState.update { it.copy(isReady = true) }
            return@liveData
        }

        val ntripSettings = NtripSettings(
            host = savedNtripUserInput.ntripHost,
            user = savedNtripUserInput.user,
            port = savedNtripUserInput.port.toInt(),
            password = savedNtripUserInput.password,
            mountPoint = savedNtripUserInput.mountPoint,
        )

        try {
            rtkInstance.updateNtripSettings(ntripSettings)
            // Stored only after the aircraft accepts the settings. If the update throws, the store
            // is unchanged and editing stays open so the user can retry.
            preserveNtripSettings(ntripSettings)
            emit(null)
            _uiState.update { it.copy(isEditingNtrip = false) }
        } catch (e: Throwable) {
            emit(e)
        }
        _uiState.update { it.copy(isReady = true) }
    }

    fun switchPositionEnabled(enabled: Boolean): LiveData<Throwable?> = liveData {
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft disconnected!"))
            return@liveData
        }
        try {
            rtkInstance.enablePositioning(enabled)
            emit(null)
        } catch (e: Throwable) {
            emit(e)
        }
    }

    fun cancelChangingNtripSettings(): LiveData<Throwable?> = liveData {
        // The form is restored and closed even without an aircraft. Only pushing the snapshot to
        // the aircraft needs one.
        _uiState.update {
            it.copy(
                ntripValidationState = RtkNtripValidationState.allValid(),
                isEditingNtrip = false,
                savedNtripUserInput = _tempNtripSettings,
            )
        }
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft disconnected!"))
            return@liveData
        }

        // Sends the pre-edit values back to the aircraft. An empty port is sent as 0; for example,
        // opening the form before the stored settings load leaves port as "".
        val ntripSettings = NtripSettings(
            host = _tempNtripSettings.ntripHost,
            user = _tempNtripSettings.user,
            port = if (_tempNtripSettings.port.isEmpty()) 0 else _tempNtripSettings.port.toInt(),
            password = _tempNtripSettings.password,
            mountPoint = _tempNtripSettings.mountPoint,
        )

        try {
            rtkInstance.updateNtripSettings(ntripSettings)
            emit(null)
        } catch (e: Throwable) {
            emit(e)
        }
    }

    fun openChangingNtripSettings() {
        // Copies the form as it is now, so later edits do not change the snapshot.
        _tempNtripSettings = _uiState.value.savedNtripUserInput.copy()
        _uiState.update { it.copy(isEditingNtrip = true) }
    }

    fun disconnectAfterTimeOut(enabled: Boolean): LiveData<Throwable?> = liveData {
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft disconnected!"))
            return@liveData
        }
        try {
            rtkInstance.enableDisconnectAfterTimeOut(enabled)
            emit(null)
        } catch (e: Throwable) {
            emit(e)
        }
    }
}

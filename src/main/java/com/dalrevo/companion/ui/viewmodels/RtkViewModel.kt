/*
 * Keeps the RTK screen's state in two flows: a UI state with the NTRIP form, its validation flags,
 * dialog flags and module switches, and a telemetry flow of RtkInfo. On creation it starts two
 * coroutines. One copies the stored NTRIP settings into the form. The other follows the aircraft
 * flow: it starts an RTK collector when an aircraft appears and resets state when the flow emits
 * null. Form handlers revalidate a field on every change, while commands run against _rtk and
 * report one Throwable, or null on success, through a LiveData. openChangingNtripSettings must run
 * before cancelChangingNtripSettings, because the cancel reads the snapshot that the open takes.
 */
package com.dalrevo.companion.ui.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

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
 * The Application is kept so the settings store can be reached through its applicationContext when
 * loading and saving NTRIP data.
 */
class RtkViewModel(
    private val application: Application,
): CompanionViewModel(application) {

    companion object {
        /**
         * Message of the exception that saveNtripSettings emits when any form field fails
         * validation, so callers can tell it apart from module errors.
         */
        const val INVALID_FORMAT_EXCEPTION = "Parameters are invalid!"
    }

    /**
     * Starts with empty NTRIP fields, no field errors and the dialog button enabled, so the form is
     * usable before the stored settings arrive.
     */
    internal val _uiState = MutableStateFlow(
        RtkUIState(
            rtkConnected = false,
            positioningEnabled = false,
            disconnectAfterTimeOutEnabled = false,
            savedNtripUserInput = NtripUserInput(
                ntripHost = "",
                port = "",
                user = "",
                password = "",
                mountPoint = "",
            ),
            ntripValidationState = RtkNtripValidationState(false, false, false, false, false),
            rtkUiMode = RtkUiMode.UNKNOWN,
            rtkState = RtkState.Other.Unknown,
            showNtripSettingsDialog = false,
            dialogButtonEnabled = true,
        )
    )
    /**
     * Read-only view of _uiState for the UI; all writes go through _uiState.update.
     */
    val uiState: StateFlow<RtkUIState> = _uiState.asStateFlow()

    /**
     * Copy of the form taken when the dialog opens; cancelChangingNtripSettings restores it.
     * Reading it before the first open throws, because it is lateinit.
     */
    private lateinit var _tempNtripSettings: NtripUserInput

    /**
     * Neutral telemetry defaults, with zero heading and no positioning; onAircraftDisconnected
     * writes the same values back.
     */
    internal val _rtkInfoState = MutableStateFlow(
        RtkInfo(
            baseStationLocation = Location(),
            aircraftLocation = Location(),
            aircraftHeading = 0.0,
            standardDeviation = StandardDeviation(),
            positioning = RtkPositioning.NONE,
            antenna1SatelliteCount = StationSatelliteCount(),
            antenna2SatelliteCount = StationSatelliteCount(),
            baseStationSatelliteCount = StationSatelliteCount(),
        )
    )
    val rtkInfoState: StateFlow<RtkInfo> = _rtkInfoState.asStateFlow()

    /**
     * The aircraft's RTK module while one is connected. Every command checks it and fails fast
     * when it is null.
     */
    internal var _rtk: Rtk? = null

    /**
     * Handles to listener coroutines. onAircraftDisconnected cancels all six, but in this file
     * only _rtkConnectionListenerJob is assigned.
     */
    internal var _rtkPositionEnabledListenerJob: Job? = null
    internal var _rtkLocationInfoListenerJob: Job? = null
    internal var _rtkStatusListenerJob: Job? = null
    internal var _rtkDisconnectAfterTimeoutEnabledListenerJob: Job? = null
    internal var _rtkConnectionListenerJob: Job? = null
    internal var _rtkModeListenerJob: Job? = null

    init {
        // Update NTRIP settings from store.
        viewModelScope.launch {
            // The collection runs for the ViewModel's lifetime. Each stored emission replaces the
            // whole form (url becomes ntripHost, login becomes user), so unsaved edits are
            // overwritten if the store emits again.
            Settings.Ntrip.loadPreservedData(application.applicationContext).collect { savedSettings ->
                _uiState.update {
                    it.copy(
                        savedNtripUserInput = NtripUserInput(
                            ntripHost = savedSettings.url,
                            port = savedSettings.port,
                            user = savedSettings.login,
                            password = savedSettings.password,
                            mountPoint = savedSettings.mountPoint,
                        )
                    )
                }
            }
        }

        viewModelScope.launch {
            // Each aircraft emission picks a branch: null means the link dropped, and any other
            // value starts tracking that aircraft's RTK module.
            aircraft.collect { connected ->
                when (connected) {
                    null -> onAircraftDisconnected()
                    else -> onAircraftConnected(connected)
                }
            }
        }
    }

    /**
     * Follows the aircraft's RTK module; see [RtkViewModelOnAircraftConnectedCollector].
     */
    private fun onAircraftConnected(aircraft: Aircraft) {
        // Cancelling the previous collector first keeps only one RTK collector running when a
        // different aircraft is emitted without a null in between.
        _rtkConnectionListenerJob?.cancel()
        _rtkConnectionListenerJob = viewModelScope.launch {
            collectAircraftRtk(aircraft)
        }
    }

    /**
     * Clears flags and telemetry. rtkState, rtkUiMode and the NTRIP fields keep their last
     * values.
     */
    private fun onAircraftDisconnected() {
        Timber.d("Aircraft disconnected. Clearing RTK view model!")
        // Listeners are cancelled before the state is reset, so that a still-running listener does
        // not write old values over the cleared state.
        _rtkPositionEnabledListenerJob?.cancel()
        _rtkLocationInfoListenerJob?.cancel()
        _rtkStatusListenerJob?.cancel()
        _rtkDisconnectAfterTimeoutEnabledListenerJob?.cancel()
        _rtkConnectionListenerJob?.cancel()
        _rtkModeListenerJob?.cancel()
        _rtk = null
        // dialogButtonEnabled is forced back to true and the dialog is closed, so the form is not
        // left locked if the link drops during a save.
        _uiState.update {
            it.copy(
                rtkConnected = false,
                positioningEnabled = false,
                disconnectAfterTimeOutEnabled = false,
                showNtripSettingsDialog = false,
                dialogButtonEnabled = true,
            )
        }
        _rtkInfoState.update {
            it.copy(
                baseStationLocation = Location(),
                aircraftLocation = Location(),
                aircraftHeading = 0.0,
                standardDeviation = StandardDeviation(),
                positioning = RtkPositioning.NONE,
                antenna1SatelliteCount = StationSatelliteCount(),
                antenna2SatelliteCount = StationSatelliteCount(),
                baseStationSatelliteCount = StationSatelliteCount(),
            )
        }
    }

    fun onNtripHostChange(ntripHost: String) {
        // Here the error flag and the text are written in two separate updates, while the other
        // field handlers do both in one update.
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                   isHostInvalid = !NtripSettingsValidator.isValidHost(ntripHost)
                )
            )
        }
        _uiState.update {
            it.copy(
                savedNtripUserInput = it.savedNtripUserInput.copy(ntripHost = ntripHost)
            )
        }
    }

    /**
     * The flag is computed from the new value, not the stored one, so it matches what the user
     * just typed.
     */
    fun onPortChange(port: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    isPortInvalid = !NtripSettingsValidator.isValidPort(port)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(port = port)
            )
        }
    }

    fun onUserChange(login: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    isUsernameInvalid = !NtripSettingsValidator.isValidUsername(login)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(user = login)
            )
        }
    }

    fun onPasswordChange(password: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    isPasswordInvalid = !NtripSettingsValidator.isValidPassword(password)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(password = password)
            )
        }
    }

    fun onMountPointChange(mountPoint: String) {
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    isMountPointInvalid = !NtripSettingsValidator.isValidMountPoint(mountPoint)
                ),
                savedNtripUserInput = it.savedNtripUserInput.copy(mountPoint = mountPoint)
            )
        }
    }

    /**
     * The block runs once the LiveData is observed and emits exactly one value: an error if no
     * module is present, null after setMode succeeds, or the thrown error.
     */
    fun changeRtkMode(mode: RtkUiMode): LiveData<Throwable?> = liveData {
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft not connected!"))
            return@liveData
        }
        // The when covers every RtkUiMode, so adding a UI mode forces a mapping here. DISABLED
        // maps to RtkMode.NONE.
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
     * All five checks run without stopping at the first failure, so a single submit flags every
     * bad field. For example, a bad host and a bad port give two flags and a false result.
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

        // All five flags are overwritten, which also clears errors on fields that are now valid.
        _uiState.update {
            it.copy(
                ntripValidationState = it.ntripValidationState.copy(
                    isHostInvalid = isInvalidHost,
                    isPortInvalid = isInvalidPort,
                    isUsernameInvalid = isInvalidUser,
                    isPasswordInvalid = isInvalidPassword,
                    isMountPointInvalid = isInvalidMountPoint,
                )
            )
        }

        return isAllNtripUserInputValid
    }

    /**
     * Writes to the persistent settings store. It is called only after the module has accepted the
     * settings.
     */
    private suspend fun preserveNtripSettings(ntripSettings: NtripSettings) {
        Settings.Ntrip.preserveData(application.applicationContext, ntripSettings)
        Timber.d("Preserve NTRIP settings.")
    }

    /**
     * The save follows a fixed order: disable the button, check the module, validate, push to the
     * module, persist, close the dialog, and re-enable the button.
     */
    fun saveNtripSettings(): LiveData<Throwable?> = liveData {
        // dialogButtonEnabled stays false while the save is in progress. Every exit path below sets
        // it back to true.
        _uiState.update { it.copy(dialogButtonEnabled = false) }

        // The module check comes before validation, so with no aircraft the field flags stay as
        // they were.
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft disconnected!"))
            _uiState.update { it.copy(dialogButtonEnabled = true) }
            return@liveData
        }

        // The form is read when the block runs, so it saves what the form held at observation
        // time, not at the moment of the click.
        val savedNtripUserInput = _uiState.value.savedNtripUserInput

        if (!isAllNtripUserInputValid(savedNtripUserInput)) {
            emit(Exception(INVALID_FORMAT_EXCEPTION))
            _uiState.update { it.copy(dialogButtonEnabled = true) }
            return@liveData
        }

        // toInt runs only after isValidPort has accepted the port.
        val ntripSettings = NtripSettings(
            url = savedNtripUserInput.ntripHost,
            login = savedNtripUserInput.user,
            port = savedNtripUserInput.port.toInt(),
            password = savedNtripUserInput.password,
            mountPoint = savedNtripUserInput.mountPoint,
        )

        // The module is updated before the settings are persisted. If updateNtripSettings throws,
        // nothing is stored and the dialog stays open. If persisting throws, the module already
        // holds the new settings but the dialog still stays open and the error is emitted.
        try {
            rtkInstance.updateNtripSettings(ntripSettings)
            preserveNtripSettings(ntripSettings)
            emit(null)
            _uiState.update { it.copy(showNtripSettingsDialog = false) }
        } catch (e: Throwable) {
            emit(e)
        }
        // Reached after both success and a caught failure, so the button comes back either way.
        _uiState.update { it.copy(dialogButtonEnabled = true) }
    }

    /**
     * Same single-emission pattern as changeRtkMode: an error without a module, null on success,
     * or the thrown error.
     */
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

    /**
     * The local form is reverted, errors cleared and the dialog closed before _rtk is checked, so
     * the screen resets even without an aircraft. Only pushing the old settings to the module
     * needs one.
     */
    fun cancelChangingNtripSettings(): LiveData<Throwable?> = liveData {
        _uiState.update {
            it.copy(
                ntripValidationState = RtkNtripValidationState.allValid(),
                showNtripSettingsDialog = false,
                savedNtripUserInput = _tempNtripSettings,
            )
        }
        val rtkInstance = _rtk ?: run {
            emit(Exception("Aircraft disconnected!"))
            return@liveData
        }

        // An empty port becomes 0, because the snapshot can still hold the initial empty form. For
        // example, if nothing was ever stored, port "" is sent as 0.
        val ntripSettings = NtripSettings(
            url = _tempNtripSettings.ntripHost,
            login = _tempNtripSettings.user,
            port = if (_tempNtripSettings.port.isEmpty()) 0 else _tempNtripSettings.port.toInt(),
            password = _tempNtripSettings.password,
            mountPoint = _tempNtripSettings.mountPoint,
        )

        // Re-sending the snapshot returns the module to the settings shown before the dialog
        // opened. Its result is emitted like the other commands.
        try {
            rtkInstance.updateNtripSettings(ntripSettings)
            emit(null)
        } catch (e: Throwable) {
            emit(e)
        }
    }

    /**
     * Must be called before cancelChangingNtripSettings. The copy stays separate from the form, so
     * later edits in the dialog do not reach the snapshot.
     */
    fun openChangingNtripSettings() {
        _tempNtripSettings = _uiState.value.savedNtripUserInput.copy()
        _uiState.update { it.copy(showNtripSettingsDialog = true) }
    }

    /**
     * Same pattern as switchPositionEnabled: one emission of an error, or null once
     * enableDisconnectAfterTimeOut returns.
     */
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

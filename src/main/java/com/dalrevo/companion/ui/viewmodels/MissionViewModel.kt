/*
 * Mirrors the connected aircraft's upload state into a UI state flow. The init block collects the
 * aircraft stream. Each non-null emission restarts one collector job on that aircraft's
 * uploadingState. A null emission cancels that job and resets the state to null.
 */
package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.Application
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.companion.ui.screen.main.state.MissionStatus
import com.dalrevo.facade.vehicle.Aircraft
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MissionViewModel(app: Application) : CompanionViewModel(app) {

    private val _uiState = MutableStateFlow(MissionStatus(null))
    val uiState = _uiState.asStateFlow()

    private var uploadingStateListenJob: Job? = null

    init {
        viewModelScope.launch {
            aircraft.collect { aircraft ->
                if (aircraft != null) {
                    onAircraftConnected(aircraft)
                } else {
                    onAircraftDisconnected()
                }
            }
        }
    }

    private fun onAircraftConnected(aircraft: Aircraft) {
        // Cancelling first keeps a single collector alive, so upload state from a previously
        // connected aircraft cannot overwrite the new aircraft's state.
        uploadingStateListenJob?.cancel()
        uploadingStateListenJob = viewModelScope.launch {
            aircraft.uploadingState.collect { uploadingState ->
                _uiState.update { it.copy(uploadingState) }
            }
        }
    }

    private fun onAircraftDisconnected() {
        uploadingStateListenJob?.cancel()
        _uiState.update { it.copy(null) }
    }
}

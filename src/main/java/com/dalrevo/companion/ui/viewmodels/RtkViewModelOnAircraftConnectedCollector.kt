package com.dalrevo.companion.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.ui.state.RtkUIState
import com.dalrevo.facade.rtk.Rtk
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

internal class RtkViewModelOnAircraftConnectedCollector(
    private val viewModel: RtkViewModel
) : FlowCollector<Rtk?> {
    /**
     * A null value only turns rtkConnected off; the listener jobs are cancelled and relaunched
     * only when a module arrives.
     */
    override suspend fun emit(rtk: Rtk?) {
        // Stored before the state update, so observers reacting to rtkConnected find the matching
        // module in _rtk.
        viewModel._rtk = rtk
        viewModel._uiState.update { state: RtkUIState ->
            state.copy(rtkConnected = rtk != null)
        }
        when (rtk) {
            null -> Timber.d("RTK module disconnected.")

            else -> {
                Timber.d("RTK module connected. Setting up RTK view model.")

                // Restart every listener so that it follows the newly connected module
                viewModel._rtkPositionEnabledListenerJob?.cancel()
                // Cancel comes before launch, so at most one listener of each kind runs. The new
                // job lives in viewModelScope and stops when the view model is cleared.
                viewModel._rtkPositionEnabledListenerJob =
                    viewModel.viewModelScope.launch {
                        observePositioningEnabled(rtk, viewModel)
                    }

                viewModel._rtkDisconnectAfterTimeoutEnabledListenerJob?.cancel()
                viewModel._rtkDisconnectAfterTimeoutEnabledListenerJob =
                    viewModel.viewModelScope.launch {
                        observeDisconnectAfterTimeOutEnabled(rtk, viewModel)
                    }

                viewModel._rtkLocationInfoListenerJob?.cancel()
                viewModel._rtkLocationInfoListenerJob =
                    viewModel.viewModelScope.launch {
                        observeRtkInfo(rtk, viewModel)
                    }

                viewModel._rtkStatusListenerJob?.cancel()
                viewModel._rtkStatusListenerJob =
                    viewModel.viewModelScope.launch {
                        observeRtkState(rtk, viewModel)
                    }

                viewModel._rtkModeListenerJob?.cancel()
                viewModel._rtkModeListenerJob =
                    viewModel.viewModelScope.launch {
                        observeRtkMode(rtk, viewModel)
                    }
            }
        }
    }
}

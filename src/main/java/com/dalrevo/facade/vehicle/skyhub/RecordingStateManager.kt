/*
 * Tracks whether recording is active as a state flow, with a Transitioning state between a
 * requested change and its telemetry confirmation. markAsTransitioning saves the last Ready value
 * and starts a timeout on the injected scope; updateFromTelemetry and reset cancel that timeout
 * and clear the saved value.
 */
package com.dalrevo.facade.vehicle.skyhub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RecordingStateManager(
    private val coroutineScope: CoroutineScope
) {
    sealed class State {
        data class Ready(val isRecording: Boolean) : State()
        object Transitioning : State()
        object Unknown : State()
    }

    private val _state = MutableStateFlow<State>(State.Unknown)
    val state: StateFlow<State> = _state.asStateFlow()

    private var timeoutJob: Job? = null
    private var previousReadyState: State.Ready? = null

    fun markAsTransitioning() {
        val value = _state.value
        // Only a Ready value is saved, so repeated calls while already Transitioning keep the
        // earlier saved state.
        if (value is State.Ready) {
            previousReadyState = value
        }
        _state.value = State.Transitioning
        startTimeoutTimer()
    }

    fun updateFromTelemetry(isRecording: Boolean) {
        // Cancelling first keeps a pending timeout from replacing this confirmed value.
        timeoutJob?.cancel()
        timeoutJob = null
        previousReadyState = null
        _state.value = State.Ready(isRecording = isRecording)
    }

    // Falls back to the last ready state (or Unknown) if telemetry does not confirm the transition in time.
    private fun startTimeoutTimer() {
        // Each call restarts the whole window, timed from the latest request.
        timeoutJob?.cancel()
        timeoutJob = coroutineScope.launch {
            delay(TRANSITIONING_TIME_LIMIT)
            if (_state.value is State.Transitioning) {
                _state.value = previousReadyState ?: State.Unknown
                previousReadyState = null
            }
        }
    }

    fun reset() {
        timeoutJob?.cancel()
        timeoutJob = null
        previousReadyState = null
        _state.value = State.Unknown
    }

    companion object {
        /**
         * Milliseconds, as delay expects.
         */
        private const val TRANSITIONING_TIME_LIMIT = 5000L
    }
}

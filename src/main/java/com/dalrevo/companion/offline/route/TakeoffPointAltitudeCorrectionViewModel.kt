/*
 * Holds the takeoff altitude correction being edited in one state flow that the UI observes. Typed
 * text is cleaned and checked before it replaces the shown value. The step buttons parse the
 * current text and write back a one-decimal string. The initial altitude is kept apart from the
 * shown text, so it only appears once resetToInitialValue is called after setInitialValue.
 */
package com.dalrevo.companion.offline.route

import androidx.lifecycle.ViewModel
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class TakeoffPointAltitudeCorrectionViewModel : ViewModel() {

    data class TakeoffPointAltitudeCorrectionUiState(
        val isValueValid: Boolean = true,
        val value: String = "0.0",
        val errorMessage: String? = null,
        val initialValue: Float = 0f,
    ) {
        val applyAvailable = isValueValid
    }

    /**
     * Every change goes through update on this flow, so each edit is applied to the latest state
     * atomically.
     */
    private val _uiState = MutableStateFlow(TakeoffPointAltitudeCorrectionUiState())

    val uiState: StateFlow<TakeoffPointAltitudeCorrectionUiState> = _uiState.asStateFlow()

    fun setInitialValue(initialTakeoffAltitude: Float) {
        _uiState.update {
            it.copy(
                initialValue = initialTakeoffAltitude,
            )
        }
    }

    fun resetToInitialValue() {
        _uiState.update {
            it.copy(
                value = it.initialValue.toString(),
            )
        }
    }

    fun onTakeoffAltitudeInputChange(newValue: String) {

        // A comma decimal separator is turned into a dot, so "3,5" is handled as "3.5".
        val value = newValue.replace(",", ".")

        runCatching {
            value.isBlank()
        }.onSuccess {
            _uiState.update {
                it.copy(
                    isValueValid = true,
                    errorMessage = null,
                )
            }
        }.onFailure { error ->
            _uiState.update {
                it.copy(
                    isValueValid = false,
                    errorMessage = error.localizedMessage ?: "Unknown error.",
                )
            }
        }

        // Allows at most two integer digits and one decimal, so partial input such as "-", "4." or
        // "" passes, while "123" or "1.25" is dropped and the previous value stays.
        val isValidInput = value.matches("-?\\d{0,2}(\\.\\d?)?".toRegex())
        val isLimitExceeded = if (value.startsWith("-")) value.length > 5 else value.length > 4

        if (isValidInput && !isLimitExceeded) {
            _uiState.update {
                it.copy(
                    value = value,
                )
            }
        }
    }

    fun setError(value: String) {
        _uiState.update {
            it.copy(
                errorMessage = value,
            )
        }
    }

    fun increaseTakeoffAltitude() {
        _uiState.update {
            // Text that does not parse, such as "-" or "", counts as zero, so increasing it gives
            // "1.0".
            val takeoffAltitude = it.value.toFloatOrNull() ?: 0f
            it.copy(
                isValueValid = true,
                value = "%.1f".format(Locale.ROOT, takeoffAltitude + 1f),
            )
        }
    }

    fun decreaseTakeoffAltitude() {
        _uiState.update {
            val takeoffAltitude = it.value.toFloatOrNull() ?: 0f
            it.copy(
                isValueValid = true,
                value = "%.1f".format(Locale.ROOT, takeoffAltitude - 1f),
            )
        }
    }
}

package com.dalrevo.companion.ui.screen.main

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.R

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Holds the command waiting for the user's answer. The buttons and the dialog take it with
 * `viewModel()` from the same owner, so they share one instance.
 */
class ConfirmationDialogViewModel : ViewModel() {

    private val _confirmation = MutableStateFlow<CommandConfirmation?>(null)
    val confirmation: StateFlow<CommandConfirmation?> = _confirmation.asStateFlow()

    /** Asks for [confirmation]; a question still open is replaced. */
    fun showConfirmation(confirmation: CommandConfirmation) {
        _confirmation.value = confirmation
    }

    /**
     * Closes the question and runs its command. A failing command is logged; the flight
     * controller reports its own failures to the user.
     */
    fun confirm() {
        val confirmation = _confirmation.value ?: return
        _confirmation.value = null
        viewModelScope.launch {
            runCatching { confirmation.onConfirm() }
                .onFailure { Timber.e(it, "Confirmed command failed.") }
        }
    }

    fun decline() {
        val confirmation = _confirmation.value ?: return
        _confirmation.value = null
        confirmation.onDecline()
    }
}

/**
 * Asks the question of the pending [CommandConfirmation], if there is one.
 */
@Composable
fun ConfirmationDialog(
    model: ConfirmationDialogViewModel = viewModel(),
) {
    val confirmation by model.confirmation.collectAsState()
    val current = confirmation ?: return

    AlertDialog(
        onDismissRequest = model::decline,
        text = { Text(stringResource(current.msg)) },
        confirmButton = {
            TextButton(onClick = model::confirm) { Text(stringResource(R.string.yes)) }
        },
        dismissButton = {
            TextButton(onClick = model::decline) { Text(stringResource(R.string.no)) }
        },
    )
}

package com.dalrevo.companion.ui.screen.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleCoroutineScope
import com.dalrevo.companion.ui.screen.SkyhubLostControlDialog
import com.dalrevo.companion.ui.screen.SkyhubLostControlDialogViewModel
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
internal fun SkyhubLostControlWarningContent(
    model: SkyhubLostControlDialogViewModel,
    scope: LifecycleCoroutineScope,
) {
    // The dialog takes half of the available width.
    val modifier = Modifier.fillMaxWidth(0.5f)

    val onTakeOver = remember(model, scope) {
        {
            // The dialog is switched right away, before the command runs, and comes back if the
            // command fails, so the pilot sees it and can choose again.
            model.switchDialog()

            scope.launch {
                // Failures are logged and shown, so a failed command never crashes the UI.
                try {
                    model.takeOverManualControl()
                } catch (e: Exception) {
                    Timber.e(e, "Failed to take over manual control")
                    if (!model.uiState.value.showSkyhubLostControlWarning) model.switchDialog()
                }
            }

            // Keeps the lambda typed () -> Unit rather than () -> Job.
            Unit
        }
    }

    val onReturnHome = remember(model, scope) {
        {
            model.switchDialog()

            scope.launch {
                try {
                    model.returnToHome()
                } catch (e: Exception) {
                    Timber.e(e, "Failed to return to home")
                    if (!model.uiState.value.showSkyhubLostControlWarning) model.switchDialog()
                }
            }

            Unit
        }
    }

    SkyhubLostControlDialog(
        modifier = modifier,
        onTakeOver = onTakeOver,
        onReturnHome = onReturnHome,
    )
}

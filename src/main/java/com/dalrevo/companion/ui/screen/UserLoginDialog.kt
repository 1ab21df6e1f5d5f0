/*
 * Shows an AlertDialog whose fields read from the view model's `uiState` flow and send each edit
 * back to the model, which emits a new state and recomposes the dialog. On confirm,
 * `model.onLogin` runs before the caller's `onLogin`; on dismiss, `model.clean` runs before
 * `onDismiss`. The default model comes from `viewModel()`, so it outlives the dialog within the
 * same ViewModelStoreOwner, and state left in it would show again the next time the dialog opens.
 */
package com.dalrevo.companion.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.R

/**
 * Asks for the ground-station login and password after the station refused the stored ones.
 * Logging in hands the credentials to [UserLoginDialogViewModel.onLogin] and then calls [onLogin];
 * dismissing drops the edits and calls [onDismiss].
 */
@Composable
fun UserLoginDialog(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onLogin: () -> Unit,
    model: UserLoginDialogViewModel = viewModel(),
) {
    // The flow is collected only while the dialog is composed, and each new state triggers a
    // recomposition.
    val uiState by model.uiState.collectAsState()
    // This is a snapshot taken at this composition. The confirm handler captures it, so the login
    // sent is exactly what is on screen.
    val credentials = uiState.credentials

    // Both a tap outside or Back (`onDismissRequest`) and the Cancel button use this one lambda,
    // so every dismissal clears the model before notifying the caller.
    val dismiss = {
        model.clean()
        onDismiss()
    }

    // The confirm button is enabled only while the login is not blank: "   " keeps it disabled,
    // while an empty password is still accepted.
    AlertDialog(
        modifier = modifier,
        onDismissRequest = dismiss,
        title = { Text(stringResource(R.string.login_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field turns red and shows the message only while `loginValidationMessage` is
                // non-null. When it is null, `supportingText` is null too, so no space is reserved
                // below the field.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = credentials.login,
                    onValueChange = model::onLoginChange,
                    label = { Text(stringResource(R.string.login)) },
                    isError = uiState.loginValidationMessage != null,
                    supportingText = uiState.loginValidationMessage?.let { message -> { Text(message) } },
                    singleLine = true,
                )
                // The password is masked on screen but stored unmasked in the state; this field
                // has no validation message.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = credentials.password,
                    onValueChange = model::onPasswordChange,
                    label = { Text(stringResource(R.string.password)) },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox mirrors `needSaveCredentials`. Toggles go through the model,
                    // and the resulting flag is what confirm passes to `onLogin`.
                    Checkbox(
                        checked = uiState.needSaveCredentials,
                        onCheckedChange = model::saveCredentials,
                    )
                    Text(stringResource(R.string.save_credentials))
                }
                // When `errorMessage` is null nothing is drawn, so the column does not keep an
                // empty gap for it.
                uiState.errorMessage?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = credentials.login.isNotBlank(),
                onClick = {
                    model.onLogin(credentials.login, credentials.password, uiState.needSaveCredentials)
                    onLogin()
                },
            ) { Text(stringResource(R.string.log_in)) }
        },
        dismissButton = {
            TextButton(onClick = dismiss) { Text(stringResource(R.string.cancel)) }
        },
    )
}

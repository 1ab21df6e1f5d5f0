/*
 * Renders the RTK panel from two flows of RtkViewModel: uiState drives every control and the NTRIP
 * dialog, and rtkInfoState supplies only the positioning solution text. Each control that changes
 * the aircraft calls a view-model method and passes its result to notifyFailure, together with the
 * lifecycle owner, the menu view model and one localized failure text. The NTRIP section shows
 * uiState.savedNtripUserInput as plain text. The Edit button calls openChangingNtripSettings, and
 * the dialog is composed for as long as uiState.showNtripSettingsDialog is true. While it is open,
 * each keystroke goes to a view-model change handler and comes back through uiState as the field's
 * value and validation flag.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.common.CompactParameter
import com.dalrevo.companion.ui.common.GroupTitle
import com.dalrevo.companion.ui.components.theme.segmentButtonColors
import com.dalrevo.companion.ui.state.RtkUIState
import com.dalrevo.companion.ui.state.RtkUiMode
import com.dalrevo.companion.ui.viewmodels.RtkViewModel

import org.koin.androidx.compose.koinViewModel

import timber.log.Timber

/** The service types offered; [RtkUiMode.UNKNOWN] is only ever shown, never chosen. */
private val selectableRtkModes = listOf(RtkUiMode.DISABLED, RtkUiMode.NTRIP, RtkUiMode.D_RTK)

/**
 * The RTK panel: positioning switch, service type, state, positioning solution, disconnect
 * time-out and the stored NTRIP settings with their editing dialog. The controls that talk to the
 * aircraft are enabled only while its RTK module is connected.
 */
@Composable
fun RtkSettingsMenu(
    modifier: Modifier = Modifier,
    menuViewModel: MenuViewModel,
    model: RtkViewModel = koinViewModel(),
) {
    // collectAsState recomposes the panel on every emission of either flow, so all labels and
    // enabled states follow the view model with no local copies.
    val uiState by model.uiState.collectAsState()
    val rtkInfo by model.rtkInfoState.collectAsState()
    // The owner, context and failure text are read here in composition because the click lambdas
    // below are not composable and cannot call stringResource or read composition locals.
    val owner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // One message is shared by all four aircraft-facing actions, so the user is not told which
    // setting failed.
    val failed = stringResource(R.string.failed_to_apply_setting)

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GroupTitle(title = stringResource(R.string.rtk_settings))

        // checked is taken from uiState on every recomposition, so the switch reflects the state
        // the view model reports rather than the tap itself.
        SwitchParameter(
            label = stringResource(R.string.rtk_positioning),
            checked = uiState.positioningEnabled,
            enabled = uiState.rtkConnected,
            onCheckedChange = { enabled ->
                model.switchPositionEnabled(enabled).notifyFailure(owner, menuViewModel, failed)
            }
        )
        // selected compares against the current mode, so when uiState.rtkUiMode is UNKNOWN no
        // button is selected, because UNKNOWN is not in selectableRtkModes.
        CompactParameter(label = stringResource(R.string.rtk_service_type)) {
            SingleChoiceSegmentedButtonRow {
                // itemShape uses the position and the list size: DISABLED (index 0 of 3) gets the
                // leading shape, NTRIP gets the middle one and D_RTK (index 2) gets the trailing
                // one.
                selectableRtkModes.forEachIndexed { index, mode ->
                    SegmentedButton(
                        selected = uiState.rtkUiMode == mode,
                        onClick = { model.changeRtkMode(mode).notifyFailure(owner, menuViewModel, failed) },
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = selectableRtkModes.size),
                        enabled = uiState.rtkConnected,
                        colors = segmentButtonColors(),
                        label = { Text(stringResource(mode.labelRes)) },
                    )
                }
            }
        }
        // The display state needs a Context to produce its text, so the context read above is
        // passed in.
        CompactParameter(label = stringResource(R.string.rtk_status)) {
            Text(uiState.displayState.getText(context))
        }
        CompactParameter(label = stringResource(R.string.rtk_positioning_solution)) {
            Text(rtkInfo.positioning.positioningName)
        }
        SwitchParameter(
            label = stringResource(R.string.rtk_disconnect_after_timeout),
            checked = uiState.disconnectAfterTimeOutEnabled,
            enabled = uiState.rtkConnected,
            onCheckedChange = { enabled ->
                model.disconnectAfterTimeOut(enabled).notifyFailure(owner, menuViewModel, failed)
            }
        )

        GroupTitle(title = stringResource(R.string.ntrip_settings))
        // Only host, port, user and mount point are listed; the password is shown only as a masked
        // field in the dialog.
        val input = uiState.savedNtripUserInput
        CompactParameter(label = stringResource(R.string.ntrip_host)) { Text(input.ntripHost) }
        CompactParameter(label = stringResource(R.string.ntrip_port)) { Text(input.port) }
        CompactParameter(label = stringResource(R.string.ntrip_user)) { Text(input.user) }
        CompactParameter(label = stringResource(R.string.ntrip_mount_point)) { Text(input.mountPoint) }
        // Unlike the aircraft controls above, Edit is not gated on rtkConnected, so the stored
        // settings can be edited while the module is offline.
        OutlinedButton(onClick = { model.openChangingNtripSettings() }) {
            Text(stringResource(R.string.edit))
        }
    }

    // No local open flag exists: opening and closing both go through the view model, and the
    // dialog leaves composition only when it clears showNtripSettingsDialog.
    if (uiState.showNtripSettingsDialog) {
        NtripSettingsDialog(
            uiState = uiState,
            model = model,
            onSave = { model.saveNtripSettings().notifyFailure(owner, menuViewModel, failed) },
            onCancel = {
                // Cancelling closes the form at once; only pushing the old values back to the
                // aircraft can fail, and that is logged.
                model.cancelChangingNtripSettings().observe(owner) { error ->
                    if (error != null) Timber.w(error, "Cannot restore the NTRIP settings on the aircraft.")
                }
            },
        )
    }
}

/**
 * Edits the NTRIP fields. Every field shows why it is invalid; saving checks them all again and
 * stores nothing while one is invalid.
 */
@Composable
private fun NtripSettingsDialog(
    uiState: RtkUIState,
    model: RtkViewModel,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    // The dialog reads the same savedNtripUserInput as the read-only list, so every field shows
    // whatever the view model last stored after the matching on…Change call.
    val input = uiState.savedNtripUserInput
    val validation = uiState.ntripValidationState
    // Tapping outside or pressing back runs onCancel, which restores the previous values just like
    // the Cancel button does.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(R.string.ntrip_settings)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The arguments are, in order: label resource, current text, invalid flag from
                // ntripValidationState, error message resource, and change handler.
                NtripField(R.string.ntrip_host, input.ntripHost, validation.isHostInvalid, R.string.ntrip_host_invalid, model::onNtripHostChange)
                // KeyboardType.Number only changes the keyboard that is shown; the port is still
                // passed around as a String and judged only by isPortInvalid.
                NtripField(
                    R.string.ntrip_port, input.port, validation.isPortInvalid, R.string.ntrip_port_invalid, model::onPortChange,
                    keyboardType = KeyboardType.Number,
                )
                NtripField(R.string.ntrip_user, input.user, validation.isUsernameInvalid, R.string.ntrip_user_invalid, model::onUserChange)
                // In NtripField, KeyboardType.Password also switches on masking; no other field is
                // masked.
                NtripField(
                    R.string.ntrip_password, input.password, validation.isPasswordInvalid, R.string.ntrip_password_invalid, model::onPasswordChange,
                    keyboardType = KeyboardType.Password,
                )
                NtripField(R.string.ntrip_mount_point, input.mountPoint, validation.isMountPointInvalid, R.string.ntrip_mount_point_invalid, model::onMountPointChange)
            }
        },
        confirmButton = {
            TextButton(onClick = onSave, enabled = uiState.dialogButtonEnabled) {
                // Save is enabled by uiState.dialogButtonEnabled, which is separate from the five
                // per-field flags.
                Text(stringResource(R.string.save))
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(stringResource(R.string.cancel))
            }
        },
    )
}

/**
 * Shared text field for the NTRIP dialog: label and invalidMessage are string resource ids, the
 * error text appears only while invalid is true, and masking is chosen from keyboardType.
 */
@Composable
private fun NtripField(
    label: Int,
    value: String,
    invalid: Boolean,
    invalidMessage: Int,
    onChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // singleLine keeps Enter from inserting line breaks into host, user or mount point values.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        singleLine = true,
        isError = invalid,
        supportingText = if (invalid) {
            { Text(stringResource(invalidMessage)) }
        } else {
            // A valid field gets no supporting text at all, not an empty line.
            null
        },
        visualTransformation = if (keyboardType == KeyboardType.Password) {
            // The masking affects only what is drawn; onChange still receives the plain password
            // text.
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

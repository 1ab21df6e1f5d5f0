/*
 * Builds the "other" settings panel from the OtherSettingsViewModel and AircraftSettingsViewModel
 * flows plus some remembered local state: the log level menu's open flag, the restart notice, the
 * endpoint dialog's visibility, and that dialog's edited fields and last test outcome. Each action
 * that touches settings, credentials or the network is launched in a composition-bound coroutine
 * scope and handed to a suspend helper, so click handlers return at once. Metrics online
 * configuration goes through EndpointConfigurationDialog, whose Test and Apply buttons share one
 * runTest lambda that records the outcome shown under the fields.
 */
package com.dalrevo.companion.ui.screen.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.MetricsOnlineSettings
import com.dalrevo.companion.ui.common.CompactParameter
import com.dalrevo.companion.ui.common.GroupTitle
import com.dalrevo.companion.ui.state.LogLevel
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.OtherSettingsViewModel
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.ucs.hci.facade.IUcsHciFacade

import kotlinx.coroutines.launch

import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * The "other" panel: log level, metrics saved to a file and sent online (with the endpoint
 * configuration and its test), resetting the ground station credentials, theme and icons.
 */
@Composable
fun OtherSettingsMenu(
    modifier: Modifier = Modifier,
    menuViewModel: MenuViewModel,
    model: OtherSettingsViewModel = viewModel(),
    aircraftSettings: AircraftSettingsViewModel = koinViewModel(),
    credentialsManager: IUcsHciFacade.CredentialsManager = koinInject(),
) {
    // The lifecycle owner is passed to the log level dropdown content. Coroutines launched from
    // this remembered scope are cancelled when the panel leaves composition.
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GroupTitle(title = stringResource(R.string.other_settings_icon_text))

        val logLevel by model.logLevel.collectAsState()
        // Both flags are plain remembered state, so they reset to false when another menu panel is
        // selected and this one is later shown again. The restart notice therefore does not
        // survive a panel switch.
        val expanded = remember { mutableStateOf(false) }
        val notifyRestartApp = remember { mutableStateOf(false) }
        CompactParameter(label = stringResource(R.string.log_level)) {
            Box {
                TextButton(onClick = { expanded.value = true }) {
                    Text(stringResource(logLevel.levelNameId))
                }
                // The menu is anchored to the enclosing Box. Its content receives both mutable
                // states, so it can close the menu and raise the restart notice itself.
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    LogLevelDropdownContent(model, owner, notifyRestartApp, expanded)
                }
            }
        }
        if (notifyRestartApp.value) {
            Text(
                text = stringResource(R.string.restart_to_apply_log_level),
                color = MaterialTheme.colorScheme.error,
            )
        }

        val saveToFile by model.metricsSaveToFile.collectAsState()
        // The checked value follows the flow, not the tap, so the switch moves only after the
        // model emits the saved value.
        SwitchParameter(
            label = stringResource(R.string.metrics_to_file),
            checked = saveToFile,
            onCheckedChange = { save -> scope.launch { setMetricsSaveToFile(model, save) } }
        )

        MetricsOnline(model)

        CompactParameter(label = stringResource(R.string.reset_credentials)) {
            // The string is resolved during composition because stringResource is composable and
            // cannot be called inside the launched coroutine.
            val reset = stringResource(R.string.credentials_reset)
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // The snackbar is shown only after resetCredentials returns in the same
                        // coroutine. If that call throws, the message is skipped.
                        resetCredentials(credentialsManager)
                        menuViewModel.snackbarHostState.showSnackbar(reset, withDismissAction = true)
                    }
                }
            ) {
                Text(stringResource(R.string.reset))
            }
        }

        // ExperimentalFeatures(null) is used until the flow first emits. orEmpty then turns the
        // null set into an empty one, so both feature switches show off until real features
        // arrive.
        val features by aircraftSettings.experimentalFeatures.collectAsState(ExperimentalFeatures(null))
        val set = features.set.orEmpty()
        FeatureSwitch(R.string.use_light_theme, set.enabled<ExperimentalFeature.UseLightTheme>()) {
            scope.launch { useLightTheme(aircraftSettings, it) }
        }
        FeatureSwitch(R.string.use_new_icons, set.enabled<ExperimentalFeature.UseNewIcons>()) {
            scope.launch { useNewIcons(aircraftSettings, it) }
        }
    }
}

/**
 * Sending metrics online. Turning it on without a configured endpoint opens the endpoint dialog
 * first; the dialog applies a new endpoint only after its test passes.
 */
@Composable
private fun MetricsOnline(model: OtherSettingsViewModel) {
    val scope = rememberCoroutineScope()
    // This is kept as a State rather than delegated, so the helpers receive the State itself
    // instead of a value captured at tap time.
    val metricsSettings = model.metricsOnlineSettings.collectAsState()
    var showDialog by remember { mutableStateOf(false) }

    SwitchParameter(
        label = stringResource(R.string.metrics_online),
        checked = metricsSettings.value.sendOnline,
        onCheckedChange = { send ->
            when {
                // A switch-off disables sending. A switch-on with a configured endpoint only sets
                // the flag. A switch-on without one opens the dialog, and the switch stays off
                // because checked still follows the flow.
                !send -> scope.launch { disableMetricsOnline(model, metricsSettings) }
                metricsSettings.value.isConfigured -> scope.launch { enableMetricsOnlineFlag(model, metricsSettings) }
                else -> showDialog = true
            }
        }
    )
    CompactParameter(label = stringResource(R.string.metrics_endpoint)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An empty endpoint is shown as "-": with an empty endpoint and database name x, the
            // row reads "- / x".
            Text(
                text = metricsSettings.value.endpoint.ifEmpty { "-" } + " / " + metricsSettings.value.dbName,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = { showDialog = true }) {
                Text(stringResource(R.string.configure))
            }
        }
    }

    // onApply launches the enable call and closes the dialog at once, without waiting for that
    // call to finish.
    if (showDialog) {
        EndpointConfigurationDialog(
            model = model,
            settings = metricsSettings.value,
            onApply = { endpoint, dbName ->
                scope.launch { enableMetricsOnline(model, metricsSettings, endpoint, dbName) }
                showDialog = false
            },
            onDismiss = { showDialog = false },
        )
    }
}

/** The outcome of the last endpoint test shown in the dialog. */
private sealed class EndpointTestResult {
    /**
     * Running is set before each test starts, so a slow test shows progress, and a second press
     * resets the shown outcome.
     */
    data object Running : EndpointTestResult()
    data object Succeeded : EndpointTestResult()
    data class Failed(val reason: String) : EndpointTestResult()
}

/**
 * Edits copies of the endpoint and database name. Cancel or a dismiss outside the dialog drops
 * them, since the edits leave the dialog only through onApply.
 */
@Composable
private fun EndpointConfigurationDialog(
    model: OtherSettingsViewModel,
    settings: MetricsOnlineSettings,
    onApply: (endpoint: String, dbName: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // remember has no key, so the fields take the settings' values only on first composition.
    // Settings that change while the dialog is open do not overwrite the user's edits.
    val endpoint = remember { mutableStateOf(settings.endpoint) }
    val dbName = remember { mutableStateOf(settings.dbName) }
    // A null result means no test has run yet, so nothing is shown under the fields.
    val result: MutableState<EndpointTestResult?> = remember { mutableStateOf(null) }

    // Tests the values in the fields; the outcome is shown under them.
    val runTest: suspend () -> Boolean = {
        result.value = EndpointTestResult.Running
        try {
            // The test counts as passed when testEndpoint returns without throwing. Any throwable
            // from it becomes Failed, and runTest then returns false.
            model.testEndpoint(endpoint.value, dbName.value)
            result.value = EndpointTestResult.Succeeded
            true
        } catch (e: Throwable) {
            // When the message is null, the class's simple name is shown instead; a message-less
            // IOException, for example, shows as "IOException".
            result.value = EndpointTestResult.Failed(e.message ?: e.javaClass.simpleName)
            false
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.metrics_online)) },
        text = {
            Column {
                OutlinedTextField(
                    value = endpoint.value,
                    onValueChange = { endpoint.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.metrics_endpoint)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = dbName.value,
                    onValueChange = { dbName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.metrics_database)) },
                    singleLine = true,
                )
                when (val shown = result.value) {
                    null -> Unit
                    EndpointTestResult.Running -> Text(stringResource(R.string.endpoint_test_running))
                    EndpointTestResult.Succeeded -> Text(stringResource(R.string.endpoint_test_succeeded))
                    is EndpointTestResult.Failed -> Text(
                        text = stringResource(R.string.endpoint_test_failed, shown.reason),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            Row {
                // runTest reads endpoint.value and dbName.value when it runs, so it tests the text
                // in the fields at the moment of the press.
                TextButton(onClick = { scope.launch { runEndpointTest(runTest) } }) {
                    Text(stringResource(R.string.test_endpoint))
                }
                // The Apply path gets the same runTest and the field states themselves rather than
                // their current strings, so it reads the values at run time.
                TextButton(
                    onClick = { scope.launch { applyEndpointConfiguration(runTest, onApply, endpoint, dbName) } }
                ) {
                    Text(stringResource(R.string.apply))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
    )
}

/**
 * A log level's name with its description below it.
 */
@Composable
internal fun LogLevelItemText(level: LogLevel) {
    // The name uses bodyLarge, and the description is set smaller in the muted onSurfaceVariant
    // colour to keep the two apart.
    Column {
        Text(text = stringResource(level.levelNameId), style = MaterialTheme.typography.bodyLarge)
        Text(
            text = stringResource(level.levelDescriptionRes),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

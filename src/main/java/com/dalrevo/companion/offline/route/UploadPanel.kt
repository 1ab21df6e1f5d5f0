/*
 * Sets how the opened route is flown and uploads it to the aircraft. UploadPanel collects the
 * opened route from the library and the upload view model's state, warnings and TTF flag, lays out
 * a left column of route facts and warnings and a right column of start choice, limits and
 * signal-loss settings, and shows whichever dialog the state names. The Upload button launches
 * uploadRoute, which reads the same state, writes the limits to the aircraft's flight controller
 * and then calls the opened route's upload. Validity flags and messages come from the view model;
 * this file displays them and forwards each edit to it.
 */
package com.dalrevo.companion.offline.route

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrevo.companion.R
import com.dalrevo.companion.mapper.UploadWarningsMapper
import com.dalrevo.companion.ui.components.SegmentSwitcher
import com.dalrevo.companion.ui.components.Spinner
import com.dalrevo.companion.ui.components.SuffixVisualTransformation
import com.dalrevo.companion.ui.components.dialog.DialogWithHeaderAndBottomBar
import com.dalrevo.companion.ui.components.theme.segmentButtonColors
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.ui.screen.main.UploadIcon
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.route.FailsafeAction
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * The panel that uploads the opened route to the aircraft: the route's warnings, where to start,
 * the aircraft's limits and failsafe with their validation, and the takeoff point altitude
 * correction. Upload is offered only when every field is valid; it writes the limits to the
 * aircraft, uploads the route and returns to the main screen. Cancel returns without uploading.
 */
@Composable
fun UploadPanel(
    modifier: Modifier = Modifier,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
    model: UploadPanelViewModel = koinViewModel(),
) {
    val routeLibrary = koinInject<RouteLibrary>()
    val rcLink = koinInject<RcLink>()
    val warningsMapper = koinInject<UploadWarningsMapper>()
    val openedRoute by routeLibrary.openedRoute.collectAsState()
    // Kept as a State so StartFromSection and the derived switch states can read it later; state
    // is the value for this composition.
    val uiState = model.uiState.collectAsState()
    val state = uiState.value
    // warnings and isTtf are plain flows, so an empty list and false stand until they first emit.
    val warnings by model.warnings.collectAsState(emptyList())
    val isTtf by model.isTtf.collectAsState(false)
    // Remembered in the composition: it disables the button and shows the spinner while an upload
    // runs.
    var uploading by remember { mutableStateOf(false) }

    val close = { openedPanel.value = MainActivity.OpenedPanel.Main }
    // Without an opened route nothing happens; the button is disabled in that case anyway.
    val upload: () -> Unit = upload@{
        val route = openedRoute ?: return@upload
        uploading = true
        // The upload runs on in the view model's scope if the panel is closed meanwhile, and off
        // the main thread: it transforms the route and waits for the aircraft.
        model.viewModelScope.launch {
            try {
                // close runs only when uploadRoute returns without throwing; any failure, such as
                // a refused limit or a missing aircraft, goes to the error dialog instead.
                withContext(Dispatchers.Default) { uploadRoute(rcLink, route, model) }
                close()
            } catch (e: Throwable) {
                // Falls back to a generic phrase when the exception carries no message.
                model.showDialog(
                    UploadPanelViewModel.DialogType.Error(
                        e.localizedMessage ?: Phrase.RouteUploadFailedWithoutReason.localized
                    )
                )
            } finally {
                // Reset on success and on failure alike, so the button becomes usable again.
                uploading = false
            }
        }
    }

    Surface(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The title is the route's name, or the generic upload label while no route is opened.
            UploadPanelHeader(openedRoute?.route?.name ?: stringResource(R.string.upload), close)
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Left: what the route is and what stands against flying it.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    openedRoute?.route?.let { route ->
                        Text(
                            text = "${model.formatDistance(route.estimatedFlightDistance)}, " +
                                model.formatTime(route.estimatedFlightTime),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // Each warning gets its level's icon and the mapper's localized text; the TTF
                    // note follows as an Info row.
                    warnings.forEach { warning ->
                        WarningRow(warning, warningsMapper.localizeWarning(warning))
                    }
                    if (isTtf) {
                        WarningRow(
                            UploadPanelViewModel.Warning.Level.Info,
                            Phrase.UseCustomPayloadMonitorToConfigureAndActivateTtfMission.localized
                        )
                    }
                    // Tapping only asks the model to show the correction dialog; the value is
                    // edited there.
                    TakeoffPointAltitudeCorrectionRow(state.takeoffPointAltitudeCorrection) {
                        model.showDialog(UploadPanelViewModel.DialogType.TakeoffPointAltitudeCorrection)
                    }
                }
                // Right: the settings of this upload.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    StartFromSection(openedRoute, model, uiState, openedPanel)
                    HorizontalDivider()
                    // Its error mark comes from isMaxAltitudeMarkAsError rather than from a
                    // validity flag as for the other fields; the message is shown whenever the
                    // model sets one.
                    LimitField(
                        label = stringResource(R.string.height_limit),
                        value = state.maxAltitude.orEmpty(),
                        onValueChange = model::onMaxAltitudeChange,
                        isError = state.isMaxAltitudeMarkAsError,
                        message = state.maxAltitudeValidationMessage,
                    )
                    LimitField(
                        label = stringResource(R.string.rth_altitude),
                        value = state.rthAltitude.orEmpty(),
                        onValueChange = model::onRthAltitudeChange,
                        isError = !state.rthAltitudeValid,
                        message = state.rthAltitudeValidationMessage,
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Reads a derivedStateOf over uiState, so the switch recomposes only when
                        // the flag itself changes; the field beside it is disabled, not hidden,
                        // while the limit is off.
                        SegmentSwitcher(
                            onChange = model::switchMaxDistanceLimitEnabled,
                            selected = remember { derivedStateOf { uiState.value.isDistanceLimitEnabled } },
                        )
                        LimitField(
                            modifier = Modifier.weight(1f),
                            label = stringResource(R.string.distance_limit),
                            value = state.distanceLimit.orEmpty(),
                            onValueChange = model::onMaxDistanceLimitChanged,
                            isError = !state.isDistanceLimitValid,
                            message = state.distanceLimitValidationMessage,
                            enabled = state.isDistanceLimitEnabled,
                        )
                    }
                    HorizontalDivider()
                    Text(stringResource(R.string.rc_lost_action), style = MaterialTheme.typography.labelLarge)
                    SingleChoiceSegmentedButtonRow {
                        // One segment per RcLostAction entry in declaration order; the index and
                        // count give the first and last segments their rounded ends.
                        val actions = UploadPanelViewModel.RcLostAction.entries
                        actions.forEachIndexed { index, action ->
                            SegmentedButton(
                                selected = state.rcLostAction == action,
                                onClick = { model.onSelectRcLostAction(action) },
                                shape = SegmentedButtonDefaults.itemShape(index = index, count = actions.size),
                                colors = segmentButtonColors(),
                                label = { Text(stringResource(action.label)) },
                            )
                        }
                    }
                    // When on, the route is uploaded with Continue as its signal-loss action while
                    // the aircraft's failsafe still gets the chosen action, as uploadRoute shows.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.continue_route_on_rc_lost),
                            style = MaterialTheme.typography.labelLarge,
                        )
                        SegmentSwitcher(
                            onChange = model::switchContinueRouteOnRcLost,
                            selected = remember { derivedStateOf { uiState.value.continueRouteOnRcLost } },
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = close) { Text(stringResource(R.string.cancel)) }
                // Needs valid fields, an opened route and no upload in progress, so the button is
                // disabled while one runs.
                Button(
                    enabled = state.allFieldsValid && openedRoute != null && !uploading,
                    onClick = upload,
                ) {
                    if (uploading) {
                        Spinner(modifier = Modifier.size(18.dp))
                    } else {
                        Icon(imageVector = UploadIcon(), contentDescription = null)
                    }
                    Text(modifier = Modifier.padding(start = 8.dp), text = stringResource(R.string.upload))
                }
            }
        }
    }

    // Follows state.showDialog; every way out of either dialog calls showDialog(null), which
    // removes it on the next composition.
    when (val dialog = state.showDialog) {
        UploadPanelViewModel.DialogType.TakeoffPointAltitudeCorrection ->
            TakeoffPointAltitudeCorrectionDialog(
                initialValue = state.takeoffPointAltitudeCorrection,
                onApply = {
                    model.updateTakeoffPointAltitudeCorrection(it)
                    model.showDialog(null)
                },
                onDismiss = { model.showDialog(null) },
            )

        is UploadPanelViewModel.DialogType.Error -> AlertDialog(
            onDismissRequest = { model.showDialog(null) },
            title = { Text(stringResource(R.string.failed_to_upload_route)) },
            text = { Text(dialog.msg) },
            confirmButton = {
                TextButton(onClick = { model.showDialog(null) }) { Text(stringResource(R.string.close)) }
            },
        )

        null -> Unit
    }
}

/**
 * Writes the panel's limits and failsafe to the aircraft, then uploads [openedRoute] from the
 * chosen start with the route's safe altitude and signal-loss action taken from the panel. Throws
 * what the aircraft or the upload refuses.
 */
private suspend fun uploadRoute(rcLink: RcLink, openedRoute: OpenedRoute, model: UploadPanelViewModel) {
    // Read once, so the values written to the aircraft and to the route come from one snapshot
    // even if the panel is edited while the upload runs.
    val state = model.uiState.value
    // Resolved first: if resolving throws, nothing has been written to the aircraft yet.
    val startFrom = model.resolveStartFrom(openedRoute)
    // Takes the aircraft currently on the link; with none connected, error throws the
    // not-connected phrase before any setting is written.
    val fc = (rcLink.listenAircraft().first() ?: error(Phrase.AircraftIsNotConnected.localized)).fc
    // Upload is offered only while these fields are valid, so they hold numbers in range.
    val maxAltitude = checkNotNull(state.maxAltitude?.toIntOrNull())
    val rthAltitude = checkNotNull(state.rthAltitude?.toIntOrNull())
    // The settings go out in this order: altitude limit, return altitude, distance check switch,
    // distance, signal-loss action; a call that throws leaves the earlier ones in place and the
    // route is not uploaded.
    fc.setMaxAltitude(maxAltitude)
    fc.setRTHAltitude(rthAltitude)
    fc.setIsDistanceCheckEnabled(state.isDistanceLimitEnabled)
    // The distance limit stays as it is until the aircraft has reported one.
    if (state.isDistanceLimitEnabled) {
        state.distanceLimit?.toIntOrNull()?.let { fc.setMaxDistance(it) }
    }
    fc.setRcLostAction(state.rcLostAction.toFailsafeAction())
    // The return altitude doubles as the route's safe altitude. For the route's signal-loss
    // action, continueRouteOnRcLost wins: with it on, the aircraft keeps the chosen action while
    // the route gets Continue.
    openedRoute.upload(
        startFrom,
        state.takeoffPointAltitudeCorrection,
        OpenedRoute.Transformation.OverrideSafeAltitude(rthAltitude.toDouble()),
        OpenedRoute.Transformation.OverrideRcLostAction(
            if (state.continueRouteOnRcLost) FailsafeAction.Continue else state.rcLostAction.toFailsafeAction()
        ),
    )
}

/**
 * A 45 dp bar with a back icon at the start and the title centred, capped at 700 dp wide and cut
 * to one line.
 */
@Composable
private fun UploadPanelHeader(title: String, onBack: () -> Unit) {
    Box(
        modifier = Modifier
            .height(45.dp)
            .fillMaxWidth()
            .padding(8.dp),
    ) {
        Icon(
            painter = painterResource(R.drawable.back_settings),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clickable(onClick = onBack),
            tint = MaterialTheme.colorScheme.onSurface
        )
        Text(
            text = title,
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 700.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

/**
 * Only the warning's level is used; the localized text comes from the caller.
 */
@Composable
private fun WarningRow(warning: UploadPanelViewModel.Warning, text: String) = WarningRow(warning.level, text)

/**
 * Each level maps to its own icon, tinted with the level's colour.
 */
@Composable
private fun WarningRow(level: UploadPanelViewModel.Warning.Level, text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = when (level) {
                UploadPanelViewModel.Warning.Level.Error -> Icons.Default.Error
                UploadPanelViewModel.Warning.Level.Warning -> Icons.Default.Warning
                UploadPanelViewModel.Warning.Level.Info -> Icons.Default.Info
            },
            contentDescription = null,
            tint = level.color,
        )
        Text(text = text, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun TakeoffPointAltitudeCorrectionRow(correction: Double, onEdit: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One decimal with Locale.ROOT, so the decimal point stays a dot on any device locale;
        // -3.0 shows as "-3.0" followed by the metre label.
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(R.string.takeoff_point_altitude_correction) + ": " +
                "%.1f %s".format(Locale.ROOT, correction, stringResource(R.string.meter)),
            style = MaterialTheme.typography.bodyMedium,
        )
        TextButton(onClick = onEdit) { Text(stringResource(R.string.change)) }
    }
}

/**
 * The start choice: from the beginning, from where the route stopped (offered while the route's
 * track has a breakpoint) or from a waypoint (offered when the route has one to start from), with
 * the waypoint number field and the map selection.
 */
@Composable
private fun StartFromSection(
    openedRoute: OpenedRoute?,
    model: UploadPanelViewModel,
    uiState: androidx.compose.runtime.State<UploadPanelViewModel.UploadRouteUiState>,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
) {
    val state = uiState.value
    // Remembered per opened route, so the breakpoint is looked up only when another route is
    // opened, not on each change of the model's state.
    val hasBreakpoint = remember(openedRoute) { model.breakpointWaypointNumber(openedRoute) != null }
    // FirstWp is always offered; a route with no breakpoint and no waypoint to start from shows a
    // single segment.
    val options = UploadPanelViewModel.StartFromOption.entries.filter {
        when (it) {
            UploadPanelViewModel.StartFromOption.FirstWp -> true
            UploadPanelViewModel.StartFromOption.Breakpoint -> hasBreakpoint
            UploadPanelViewModel.StartFromOption.Waypoint -> state.waypointSelectionAvailable
        }
    }
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        StartFromSegments(this, options, model, segmentButtonColors(), uiState)
    }
    // The number field and the map button appear only while Waypoint is the chosen option.
    if (state.startFromOption == UploadPanelViewModel.StartFromOption.Waypoint) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The text goes to the model unparsed; the map overlay later reads this same text as
            // its starting number.
            OutlinedTextField(
                modifier = Modifier.weight(1f),
                value = state.startWp.orEmpty(),
                onValueChange = model::onStartWpNumberInputChange,
                label = { Text(stringResource(R.string.start_waypoint_number)) },
                isError = !state.startWpValid,
                supportingText = state.startWpNumberValidationMessage?.let { message -> { Text(message) } },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            // Opens the map overlay, whose Apply writes the picked number back through the model.
            TextButton(onClick = { openedPanel.value = MainActivity.OpenedPanel.SelectStartWaypoint }) {
                Text(stringResource(R.string.select_on_map))
            }
        }
    }
}

@Composable
private fun LimitField(
    modifier: Modifier = Modifier.fillMaxWidth(),
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean,
    message: String?,
    enabled: Boolean = true,
) {
    // Shared by the three limit fields: numeric keyboard, one line, and the metre label added as a
    // visual transformation, which only changes what is drawn and not the value.
    OutlinedTextField(
        modifier = modifier,
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        enabled = enabled,
        isError = isError,
        supportingText = message?.let { { Text(it) } },
        visualTransformation = SuffixVisualTransformation(" " + stringResource(R.string.meter)),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/**
 * Edits the takeoff point altitude correction in steps of one metre or by typing; [onApply] gets
 * the new value. The edit starts from [initialValue], which Reset brings back.
 */
@Composable
private fun TakeoffPointAltitudeCorrectionDialog(
    initialValue: Double,
    onApply: (Double) -> Unit,
    onDismiss: () -> Unit,
    model: TakeoffPointAltitudeCorrectionViewModel = viewModel(),
) {
    // Keyed on initialValue: each new starting value is stored as a Float and then made current,
    // so the dialog opens on the panel's value and Reset returns to it.
    LaunchedEffect(initialValue) {
        model.setInitialValue(initialValue.toFloat())
        model.resetToInitialValue()
    }
    val state by model.uiState.collectAsState()
    // null while the text is not a number, which keeps Apply disabled.
    val value = state.value.toDoubleOrNull()
    Box(modifier = Modifier.fillMaxSize()) {
        DialogWithHeaderAndBottomBar(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(8.dp),
            title = stringResource(R.string.takeoff_point_altitude_correction),
            onDismiss = onDismiss,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                IconButton(onClick = model::decreaseTakeoffAltitude) {
                    Icon(Icons.Default.Remove, contentDescription = "-")
                }
                OutlinedTextField(
                    modifier = Modifier.width(160.dp),
                    value = state.value,
                    onValueChange = model::onTakeoffAltitudeInputChange,
                    isError = !state.isValueValid,
                    supportingText = state.errorMessage?.let { { Text(it) } },
                    visualTransformation = SuffixVisualTransformation(" " + stringResource(R.string.meter)),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // Remembered per model, so the same action instance is passed on every
                // recomposition.
                IconButton(onClick = remember(model) { IncreaseTakeoffAltitudeAction(model) }) {
                    Icon(Icons.Default.Add, contentDescription = "+")
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                TextButton(onClick = model::resetToInitialValue) { Text(stringResource(R.string.reset)) }
                // Text such as "-" or "." passes the input check but is no number yet.
                Button(
                    enabled = state.applyAvailable && value != null,
                    onClick = { value?.let(onApply) },
                ) { Text(stringResource(R.string.apply)) }
            }
        }
    }
}

/*
 * Builds the main screen's top bar as a row of indicators, each subscribing to its own flow. Most
 * of them derive from one aircraftFlow, remembered per RcLink, and use flatMapLatest or
 * transformLatest to move to the new aircraft's flows whenever the aircraft changes or becomes
 * null. The rest read AircraftViewModel, ConnectionViewModel or RcLink fields directly. Three
 * dialogs open from the bar: the server list through a counter that keys a fresh composition on
 * each opening, and the battery and health dialogs through one-pass flags handed to ShowDialog on
 * the Koin-provided DialogController. The private serverListRequests flow lets
 * NotSupportDialogContent ask the bar to reopen the server list; the file also holds the server
 * list's helpers and the flight-time formatter.
 */
package com.dalrevo.companion.ui.screen.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.SatelliteAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.dalrevo.companion.Application
import com.dalrevo.companion.R
import com.dalrevo.companion.datastore.Settings
import com.dalrevo.companion.notifications.Notifications
import com.dalrevo.companion.notifications.Target
import com.dalrevo.companion.ui.common.BatteryIcon
import com.dalrevo.companion.ui.components.dialog.DialogController
import com.dalrevo.companion.ui.components.dialog.DialogType
import com.dalrevo.companion.ui.components.dialog.DialogWithHeaderAndBottomBar
import com.dalrevo.companion.ui.components.dialog.ShowDialog
import com.dalrevo.companion.ui.components.theme.alertCritical
import com.dalrevo.companion.ui.components.theme.alertOk
import com.dalrevo.companion.ui.components.theme.alertWarning
import com.dalrevo.companion.ui.screen.main.FlightModeFieldFlow
import com.dalrevo.companion.ui.screen.main.FlightModeNullEmitter1
import com.dalrevo.companion.ui.screen.main.FlightModeValueFlow
import com.dalrevo.companion.ui.screen.main.MainActivity
import com.dalrevo.companion.ui.screen.main.state.ConnectionState
import com.dalrevo.companion.ui.screen.main.state.ServerListRecord
import com.dalrevo.companion.ui.viewmodels.AircraftViewModel
import com.dalrevo.companion.ui.viewmodels.ConnectionViewModel
import com.dalrevo.facade.rtk.RtkState
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.DeviceState
import com.dalrevo.facade.vehicle.Health
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.listenEnum
import com.dalrevo.facade.vehicle.listenInt
import com.dalrevo.facade.vehicle.route.CompositeMissionExecutor
import com.dalrevo.facade.vehicle.route.MissionUploadingState
import com.dalrevo.facade.vehicle.subsystems.Battery
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.known.GpsFixType

import kotlin.time.Duration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

import ucs.vsm.sdk.ConnectionState as UcsConnectionState
import ucs.vsm.sdk.PeerVersion
import ucs.vsm.sdk.TwoPartVersion
import ucs.vsm.sdk.UcsFacade

/**
 * The bar along the top of the main screen: menu and route-library buttons, the aircraft and
 * ground-station links (the station opens the server list), flight mode, simulator, active
 * executor, upload state, GPS/RTK, flight time, battery (opens the battery dialog) and health
 * (opens the health detail).
 */
@Composable
fun TopBar(
    modifier: Modifier = Modifier,
    openedPanel: MutableState<MainActivity.OpenedPanel>,
    connectionViewModel: ConnectionViewModel = koinViewModel(),
    aircraftViewModel: AircraftViewModel = koinViewModel(),
) {
    // The aircraft flow is remembered per rcLink so every indicator below shares one flow instance
    // across recompositions. Building it inline would create a new flow on each pass and restart
    // every collector.
    val rcLink = koinInject<RcLink>()
    val aircraftFlow = remember(rcLink) { rcLink.listenAircraft() }
    // The value is null until the first aircraft arrives, and every indicator treats null as no
    // aircraft.
    val aircraft by aircraftFlow.collectAsState(null)

    // An Int counter rather than a Boolean: each request is a new value, so a repeat request is
    // noticed even while the list is already showing.
    var serverListOpenings by remember { mutableIntStateOf(0) }
    var showBatteryInfo by remember { mutableStateOf(false) }
    var showHealthDetail by remember { mutableStateOf(false) }

    // Each opening composes a server list of its own that stays composed, so that a click on one
    // of its entries reaches it (an incompatible station opens the version dialog).
    if (serverListOpenings > 0) {
        // A new key makes Compose drop the previous group's remembered state and compose
        // ShowServerListDialog from scratch.
        key(serverListOpenings) { ShowServerListDialog(connectionViewModel) }
    }
    // Keyed on Unit, this collector runs for as long as the bar stays composed. Each request from
    // the version dialog bumps the same counter that the ground-station click uses.
    LaunchedEffect(Unit) { serverListRequests.collect { serverListOpenings++ } }
    // Each flag opens its dialog for one composition pass; ShowDialog keeps it open until closed.
    if (showBatteryInfo) {
        ShowBatteryInfoDialog(aircraft)
        // Resetting the flag lets the next tap change it from false to true again, so the dialog
        // can be reopened. Writing state during composition triggers one more pass in which the
        // flag is already false.
        showBatteryInfo = false
    }
    if (showHealthDetail) {
        ShowHealthDetailDialog(aircraftViewModel)
        showHealthDetail = false
    }

    // A fixed 35 dp height with a surface colour at 85% alpha, so whatever lies beneath stays
    // faintly visible.
    Row(
        modifier = modifier
            .height(35.dp)
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Both buttons only set openedPanel; the activity that owns the state decides what to
        // display.
        IconButton(
            modifier = Modifier.size(32.dp),
            onClick = { openedPanel.value = MainActivity.OpenedPanel.Menu },
        ) {
            Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.menu))
        }
        IconButton(
            modifier = Modifier.size(32.dp),
            onClick = { openedPanel.value = MainActivity.OpenedPanel.MissionRouteLibrary },
        ) {
            Icon(Icons.Filled.Folder, contentDescription = stringResource(R.string.route_library))
        }

        AircraftLinkIndicator(aircraftViewModel)
        // A click here increments the same counter as serverListRequests and opens a fresh server
        // list.
        GroundStationLinkIndicator(connectionViewModel) { serverListOpenings++ }
        FlightModeIndicator(aircraftFlow)
        SimulatorIndicator(aircraftFlow)
        ActiveExecutorIndicator(aircraftFlow)
        UploadStateIndicator(aircraftFlow)

        // This empty weighted Row takes all leftover width, pushing GPS, flight time, battery and
        // health to the right end.
        Row(modifier = Modifier.weight(1f)) {}

        GpsIndicator(rcLink, aircraftFlow)
        FlightTimeIndicator(aircraftFlow)
        BatteryIndicator(aircraftFlow) { showBatteryInfo = true }
        HealthIndicator(aircraftViewModel) { showHealthDetail = true }
    }
}

@Composable
private fun AircraftLinkIndicator(aircraftViewModel: AircraftViewModel) {
    val aircraftData by aircraftViewModel.aircraftData.collectAsState(null)
    // Until the view model has data, the state is DeviceState.Unknown and the text is drawn in the
    // neutral colour.
    val state = aircraftData?.state ?: DeviceState.Unknown
    Text(
        text = state.description,
        color = when (state) {
            is DeviceState.Success -> alertOk
            is DeviceState.Warning -> alertWarning
            is DeviceState.Error -> alertCritical
            // Unknown is matched by equality and the other three by type, which keeps the when
            // exhaustive without an else.
            DeviceState.Unknown -> MaterialTheme.colorScheme.onSurfaceVariant
        },
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun GroundStationLinkIndicator(connectionViewModel: ConnectionViewModel, onClick: () -> Unit) {
    // The label is green only while ucsConnected is true; the onboard-computer label appears only
    // while skyHubConnected is true and never turns red.
    val uiState by connectionViewModel.uiState.collectAsState()
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = stringResource(R.string.ground_station),
            color = if (uiState.ucsConnected) alertOk else alertCritical,
            style = MaterialTheme.typography.labelLarge,
        )
        if (uiState.skyHubConnected) {
            Text(
                text = stringResource(R.string.onboard_computer),
                color = alertOk,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
private fun FlightModeIndicator(aircraftFlow: Flow<Aircraft?>) {
    // flatMapLatest cancels the previous aircraft's inner flow on each new emission. When there is
    // no aircraft or no flight controller, it falls back to flow(FlightModeNullEmitter1()), and a
    // null mode hides the text.
    val flightMode by remember(aircraftFlow) {
        aircraftFlow.flatMapLatest { aircraft ->
            val fc = aircraft?.fc
            if (aircraft == null || fc == null) flow(FlightModeNullEmitter1())
            else FlightModeValueFlow(FlightModeFieldFlow(aircraft.flow, fc))
        }
    }.collectAsState(null)
    flightMode?.let {
        Text(text = it.description, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
private fun SimulatorIndicator(aircraftFlow: Flow<Aircraft?>) {
    // Same switching pattern as the flight mode; only an exact true shows the label, so both null
    // and false hide it.
    val simulatorEnabled by remember(aircraftFlow) {
        aircraftFlow.flatMapLatest { aircraft ->
            val fc = aircraft?.fc
            if (aircraft == null || fc == null) flow { emitNullBoolean() }
            else BooleanValueFlow(SimulatorFilterFlow(aircraft.flow, fc))
        }
    }.collectAsState(null)
    if (simulatorEnabled == true) {
        Text(
            text = stringResource(R.string.simulator),
            color = alertWarning,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Which executor runs the route (flight controller or onboard computer); shown only when the
 * experimental indicator is on.
 */
@Composable
private fun ActiveExecutorIndicator(aircraftFlow: Flow<Aircraft?>) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // The saved features are loaded per context. The initial ExperimentalFeatures(null) has no
    // set, so the indicator stays hidden until loading completes.
    val features by remember(context) {
        Settings.ExperimentalFeatures.loadPreservedData(context.applicationContext)
    }.collectAsState(ExperimentalFeatures(null))
    // The flag is true only if the set holds a ShowActiveExecutorIndicator entry with enabled
    // true; a missing set or entry gives false, and the first matching entry wins.
    val enabled = features.set
        ?.filterIsInstance<ExperimentalFeature.ShowActiveExecutorIndicator>()
        ?.firstOrNull()?.enabled ?: false
    // While the feature is off, the executor flow below is never built or collected.
    if (!enabled) return

    val target by remember(aircraftFlow) {
        // transformLatest restarts emitActiveExecutorTarget for each new aircraft and cancels the
        // previous run.
        aircraftFlow.transformLatest { emitActiveExecutorTarget(it) }
    }.collectAsState(null)
    val text = when (target) {
        CompositeMissionExecutor.ExecutorTarget.Aircraft -> stringResource(R.string.executor_flight_controller)
        CompositeMissionExecutor.ExecutorTarget.Skyhub -> stringResource(R.string.executor_onboard_computer)
        // The return leaves the composable empty both for Unknown and before the first value
        // arrives.
        CompositeMissionExecutor.ExecutorTarget.Unknown, null -> return
    }
    Text(text = text, style = MaterialTheme.typography.labelLarge)
}

@Composable
private fun UploadStateIndicator(aircraftFlow: Flow<Aircraft?>) {
    val uploadingState by remember(aircraftFlow) {
        aircraftFlow.transformLatest { emitActiveUploadingState(it) }
    }.collectAsState(null)
    // Any other state, including null, shows nothing.
    val text = when (uploadingState) {
        is MissionUploadingState.Uploading -> stringResource(R.string.route_uploading)
        is MissionUploadingState.Uploaded -> stringResource(R.string.route_uploaded)
        else -> return
    }
    Text(text = text, style = MaterialTheme.typography.labelLarge)
}

@Composable
private fun GpsIndicator(rcLink: RcLink, aircraftFlow: Flow<Aircraft?>) {
    // Satellite count and fix type come straight from rcLink and do not depend on aircraftFlow.
    val satellites by remember(rcLink) {
        rcLink.listenInt<FlightController> { it.satelliteCountField }
    }.collectAsState(null)
    val gpsFix by remember(rcLink) {
        rcLink.listenEnum<FlightController, GpsFixType> { it.gpsFixField }
    }.collectAsState(null)
    // Two nested flatMapLatest steps follow the aircraft's RTK object and then its state flow; a
    // missing aircraft, rtk flow or RTK object each gives null.
    val rtkState by remember(aircraftFlow) {
        aircraftFlow.flatMapLatest { aircraft ->
            aircraft?.rtk?.flatMapLatest { rtk -> rtk?.state ?: flowOf(null) } ?: flowOf(null)
        }
    }.collectAsState(null)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(
            Icons.Filled.SatelliteAlt,
            contentDescription = stringResource(R.string.gps),
            modifier = Modifier.size(20.dp),
        )
        // "-" is shown until the satellite count is known.
        Text(
            text = satellites?.toString() ?: "-",
            style = MaterialTheme.typography.labelLarge,
        )
        (gpsFix as? GpsFixType)?.let {
            Text(text = it.description, style = MaterialTheme.typography.labelLarge)
        }
        // A fixed Connected state shows rtk_fixed in the OK colour, and an unfixed Connected shows
        // rtk_connected as a warning. Null and Disabled show nothing, and every other state shows
        // rtk_not_connected as critical.
        when (val state = rtkState) {
            is RtkState.Connected -> Text(
                text = stringResource(if (state.isFixed) R.string.rtk_fixed else R.string.rtk_connected),
                color = if (state.isFixed) alertOk else alertWarning,
                style = MaterialTheme.typography.labelLarge,
            )
            null, RtkState.Disabled -> Unit
            else -> Text(
                text = stringResource(R.string.rtk_not_connected),
                color = alertCritical,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
private fun FlightTimeIndicator(aircraftFlow: Flow<Aircraft?>) {
    val flightTime by remember(aircraftFlow) {
        aircraftFlow.transformLatest { emitFlightTime(it) }
    }.collectAsState(null)
    (flightTime as? Duration)?.let {
        // toFlightTimeString gives "mm:ss" under an hour and "h:mm:ss" above it, for example 3725
        // s becomes "1:02:05". Nothing is shown while the value is null or not a Duration.
        Text(text = it.toFlightTimeString(), style = MaterialTheme.typography.labelLarge)
    }
}

/** Minutes and seconds, e.g. "07:05"; hours are added when there are any. */
internal fun Duration.toFlightTimeString(): String = toComponents { hours, minutes, seconds, _ ->
    if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%02d:%02d".format(minutes, seconds)
}

@Composable
private fun BatteryIndicator(aircraftFlow: Flow<Aircraft?>, onClick: () -> Unit) {
    // flatMapLatest moves to the new aircraft's battery level and gives null when there is no
    // aircraft or no batteries.
    val level by remember(aircraftFlow) {
        aircraftFlow.flatMapLatest { it?.batteries?.remainingPowerLevel ?: flowOf(null) }
    }.collectAsState(null)
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The level is scaled by 100 and truncated, so 0.456 becomes 45.
        val percent = level?.let { (it * 100).toInt() }
        // An unknown level draws the icon at 0 but in the neutral colour, so it cannot be confused
        // with an empty battery.
        BatteryIcon(level = percent ?: 0, color = batteryColor(percent))
        Text(
            text = percent?.let { "$it%" } ?: "-",
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun batteryColor(percent: Int?): Color = when {
    percent == null -> MaterialTheme.colorScheme.onSurfaceVariant
    percent <= 14 -> alertCritical
    percent <= 27 -> alertWarning
    else -> MaterialTheme.colorScheme.onSurface
}

@Composable
private fun HealthIndicator(aircraftViewModel: AircraftViewModel, onClick: () -> Unit) {
    // A null health value hides the icon entirely; an empty list still shows it, tinted OK.
    val health by aircraftViewModel.aircraftHealth.collectAsState(null)
    val information = health ?: return
    IconButton(modifier = Modifier.size(32.dp), onClick = onClick) {
        Icon(
            Icons.Filled.MonitorHeart,
            contentDescription = stringResource(R.string.health),
            tint = information.worstLevelColor(),
        )
    }
}

@Composable
private fun List<Health.Information>.worstLevelColor(): Color {
    // Critical outranks Warning; a list with neither, including an empty one, gives the OK colour.
    val levels = map { it.level }.toSet()
    return when {
        Health.Level.Critical in levels -> alertCritical
        Health.Level.Warning in levels -> alertWarning
        else -> alertOk
    }
}

@Composable
private fun ShowHealthDetailDialog(aircraftViewModel: AircraftViewModel) {
    val dialogController: DialogController = koinInject()
    ShowDialog(dialogController, DialogType.HealthDetail) { modifier: Modifier ->
        val health by aircraftViewModel.aircraftHealth.collectAsState(null)
        DialogWithHeaderAndBottomBar(
            modifier = modifier,
            title = stringResource(R.string.health),
            onDismiss = dialogController::close,
        ) {
            // A null value is treated like an empty list and shows the no-messages text.
            val information = health.orEmpty()
            if (information.isEmpty()) {
                Text(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    text = stringResource(R.string.no_health_messages),
                )
            }
            information.forEach { info ->
                Column(modifier = Modifier.padding(horizontal = 24.dp)) {
                    Text(
                        text = info.message,
                        color = listOf(info).worstLevelColor(),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The description line appears only when it is not empty.
                    if (info.description.isNotEmpty()) {
                        Text(text = info.description, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable
private fun ShowBatteryInfoDialog(aircraft: Aircraft?) {
    // The aircraft comes from the pass in which the flag was set.
    val dialogController: DialogController = koinInject()
    ShowDialog(dialogController, DialogType.BatteryInfo) { modifier: Modifier ->
        DialogWithHeaderAndBottomBar(
            modifier = modifier,
            title = stringResource(R.string.batteries),
            onDismiss = ShowBatteryInfoDialogCloser(dialogController),
        ) {
            // Both a missing aircraft and an empty battery list show the not-connected text.
            val batteries = aircraft?.batteries?.batteries.orEmpty()
            if (aircraft == null || batteries.isEmpty()) {
                Text(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    text = stringResource(R.string.aircraft_is_not_connected),
                )
            } else {
                // The index feeds only the 1-based title, so index 0 is labelled battery 1.
                batteries.forEachIndexed { index, battery ->
                    BatteryInfo(index, aircraft, battery)
                }
            }
        }
    }
}

/**
 * One battery's charge, voltage, current and temperature, read from the aircraft's telemetry.
 */
@Composable
private fun BatteryInfo(index: Int, aircraft: Aircraft, battery: Battery) {
    // Each telemetry flow is remembered per aircraft and battery, so a change of either rebuilds
    // it. The capacity filter's value is cast to Float?.
    val capacity by remember(aircraft, battery) {
        BatteryCapacityFilterFlow(aircraft.flow, battery).map { it.value as Float? }
    }.collectAsState(null)
    val voltage by remember(aircraft, battery) {
        BatteryVoltageMapFlow(BatteryVoltageFilterFlow(aircraft.flow, battery))
    }.collectAsState(null)
    // Current is read from the battery itself and is keyed only on the battery.
    val current by remember(battery) { battery.current }.collectAsState(null)
    val temperature by remember(aircraft, battery) {
        BatteryTemperatureMapFlow(BatteryTemperatureFilterFlow(aircraft.flow, battery))
    }.collectAsState(null)
    // isConnected is collected without an initial value, so it is read as a state flow.
    val connected by battery.isConnected.collectAsState()

    Column(modifier = Modifier.padding(horizontal = 24.dp)) {
        // The title turns critical unless connected is exactly true.
        Text(
            text = stringResource(R.string.battery_number, index + 1),
            color = if (connected == true) MaterialTheme.colorScheme.onSurface else alertCritical,
            style = MaterialTheme.typography.titleMedium,
        )
        // Charge is a fraction scaled and truncated, so 0.8 shows as 80%. The one-decimal formats
        // below use the default locale, so the decimal separator follows the device, and 15.27 V
        // shows as 15.3 V in English.
        BatteryValue(stringResource(R.string.battery_charge), capacity?.let { "${(it * 100).toInt()}%" })
        BatteryValue(stringResource(R.string.battery_voltage), voltage?.let { "%.1f V".format(it) })
        BatteryValue(stringResource(R.string.battery_current), current?.let { "%.1f A".format(it) })
        BatteryValue(stringResource(R.string.battery_temperature), temperature?.let { "%.1f °C".format(it) })
    }
}

@Composable
private fun BatteryValue(label: String, value: String?) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A missing value is shown as "-".
        Text(text = value ?: "-")
    }
}

/**
 * Makes the chosen server the primary one; a refusal is shown to the user.
 */
internal fun ConnectionViewModel.selectServer(server: ServerListRecord, lifecycleOwner: LifecycleOwner) {
    // The change result is observed with the given lifecycle owner. A non-null error is posted to
    // the mobile client, using its localized message or falling back to toString.
    changePrimaryServer(server).observe(lifecycleOwner) { error ->
        if (error != null) {
            Notifications.error(Target.MobileClient, error.localizedMessage ?: error.toString())
        }
    }
}

/**
 * The server list's title with the station the app is connected to, if any.
 */
@Composable
internal fun ServerListTopBar(ucsFacade: UcsFacade, uiState: ConnectionState) {
    // Both states must agree before a name is shown: the view model's ucsConnected flag and a
    // facade state of Connected.
    val connectionState by ucsFacade.connectionState.collectAsState()
    Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
        Text(
            text = stringResource(R.string.server_list_title),
            style = MaterialTheme.typography.headlineSmall,
        )
        val connected = connectionState as? UcsConnectionState.Connected
        Text(
            text = if (uiState.ucsConnected && connected != null) {
                stringResource(
                    R.string.connected_to_server,
                    connected.peer.name ?: connected.peer.address.address.hostAddress ?: "",
                )
            } else {
                stringResource(R.string.not_connected_to_ugcs)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
internal fun ServerListBottomBar(dialogController: DialogController) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp, end = 24.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.End,
    ) {
        // Close only calls close on the controller and never touches the top bar's counter.
        androidx.compose.material3.TextButton(onClick = dialogController::close) {
            Text(text = stringResource(R.string.close), style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * Asks the top bar to open its server list again: the version dialog's own flag is composed for
 * one pass only (ServerList.kt), so its button could not bring the list back by itself.
 */
private val serverListRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

/**
 * Tells that the chosen station's version is not supported and offers to choose another one.
 */
@Composable
internal fun NotSupportDialogContent(version: TwoPartVersion, onChooseAnotherServer: () -> Unit) {
    // A PeerVersion is printed in its Core format; any other version uses toString.
    val versionText = if (version is PeerVersion) version.toString(PeerVersion.StringFormat.Core) else version.toString()
    Column(
        modifier = Modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The message shows the peer's version next to Application.ucsMinVersion.
        Text(
            text = stringResource(R.string.invalid_version_server_text, versionText, Application.ucsMinVersion),
            style = MaterialTheme.typography.bodyLarge,
        )
        // The callback runs first, then the request is sent. tryEmit never suspends: with one
        // spare buffer slot, one request can wait for a busy collector, but with no collector at
        // all the request is dropped because the flow has no replay.
        androidx.compose.material3.TextButton(onClick = { onChooseAnotherServer(); serverListRequests.tryEmit(Unit) }) {
            Text(text = stringResource(R.string.choose_another_server))
        }
    }
}

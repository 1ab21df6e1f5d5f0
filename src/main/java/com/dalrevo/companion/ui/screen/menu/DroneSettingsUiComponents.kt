/*
 * Builds the scrolling aircraft settings panel from four sections. Each section reads live values
 * from RcLink telemetry flows and writes changes through AircraftSettingsViewModel. The flows are
 * created inside remember, keyed on the link, the aircraft flow or the orientation, so each one is
 * built once per key and not on every recomposition. Writes run either in a composition-bound
 * coroutine scope or return a result that is passed to notifyFailure with the failure text and
 * MenuViewModel. Controls whose telemetry is still null are disabled or left out, and each slider
 * keeps a local value until its thumb is released.
 */
package com.dalrevo.companion.ui.screen.menu

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.dalrevo.companion.R
import com.dalrevo.companion.ui.common.CompactParameter
import com.dalrevo.companion.ui.common.GroupTitle
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel
import com.dalrevo.companion.ui.viewmodels.AircraftSettingsViewModel.AvoidanceOrientation
import com.dalrevo.facade.settings.ExperimentalFeature
import com.dalrevo.facade.settings.ExperimentalFeatures
import com.dalrevo.facade.vehicle.Aircraft
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.listenBoolean
import com.dalrevo.facade.vehicle.listenDouble
import com.dalrevo.facade.vehicle.listenFloat
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

import timber.log.Timber

/** Battery thresholds offered by the slider, in percent. */
private val batteryThresholdRange = 10f..50f

/**
 * The aircraft panel: obstacle avoidance (action, per direction on/off and braking/warning
 * distances), smart return to home, battery thresholds, the simulator and experimental features.
 * Values are read from the aircraft's telemetry and written through [AircraftSettingsViewModel].
 */
@Composable
fun DroneSettingsMenu(
    modifier: Modifier = Modifier,
    menuViewModel: MenuViewModel,
    model: AircraftSettingsViewModel = koinViewModel(),
    rcLink: RcLink = koinInject(),
) {
    // The model is observed only while this composition lives and is removed on dispose. Keying on
    // owner and model means a new owner or model swaps the registration instead of leaving a stale
    // one.
    val owner = LocalLifecycleOwner.current
    // The view model reloads its stored simulator settings on every resume.
    DisposableEffect(owner, model) {
        owner.lifecycle.addObserver(model)
        onDispose { owner.lifecycle.removeObserver(model) }
    }
    // One aircraft flow is shared by the obstacle section for its support, type and range lookups.
    // Its latest value, null until an aircraft is reported, is collected here.
    val aircraftFlow = remember(rcLink) { rcLink.listenAircraft() }
    val aircraft by aircraftFlow.collectAsState(null)

    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 0.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GroupTitle(title = stringResource(R.string.uav_settings))
        // The obstacle section gets both the flow and its current value. The value decides whether
        // to stop at the not-supported text, and the flow drives the derived settings.
        ObstacleAvoidanceSettings(model, menuViewModel, rcLink, aircraftFlow, aircraft)
        FlightControllerSettings(model, menuViewModel, rcLink)
        SimulatorSettings(model, menuViewModel, rcLink)
        ExperimentalFeatureSettings(model)
    }
}

/**
 * Shows the obstacle avoidance action selector and, for each AvoidanceOrientation, an on/off
 * switch and a braking/warning distance slider. Support, avoidance type and distance ranges come
 * from aircraftFlow through transformLatest, so a new aircraft cancels the work still running for
 * the previous one. The per-direction switch and distance values come straight from rcLink.
 */
@Composable
private fun ObstacleAvoidanceSettings(
    model: AircraftSettingsViewModel,
    menuViewModel: MenuViewModel,
    rcLink: RcLink,
    aircraftFlow: Flow<Aircraft?>,
    aircraft: Aircraft?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    GroupTitle(title = stringResource(R.string.obstacle_avoidance))
    val supported by remember(aircraftFlow) {
        aircraftFlow.transformLatest<Aircraft?, Boolean> { emitObstacleAvoidance(it) }
    }.collectAsState(false)
    // With no aircraft the controls are still drawn. Only an aircraft that is present while the
    // support flow reads false ends the section after the not-supported text.
    if (aircraft != null && !supported) {
        Text(stringResource(R.string.obstacle_avoidance_not_supported))
        return
    }

    // This flow is not collected on its own. The two derived flows below each collect it, one
    // mapping it to the view model's action type and one to whether distances are editable.
    val facadeType = remember(aircraftFlow) {
        aircraftFlow.transformLatest<Aircraft?, ObstacleAvoidance.AvoidanceType?> { avoidanceTypeFlow(it) }
    }
    val actionType = remember(facadeType) {
        flow<AircraftSettingsViewModel.AvoidanceType?> { facadeType.collect(ObstacleAvoidanceTypeCollector(this)) }
    }.collectAsState(null)
    // Distances can be changed only while the aircraft brakes at or avoids obstacles.
    val distancesEnabled by remember(facadeType) {
        flow<Boolean> { facadeType.collect(ObstacleAvoidanceEnabledCollector(this)) }
    }.collectAsState(false)
    // Until the view model emits, Disabled is the only action offered.
    val types by model.availableAvoidanceType.collectAsState(listOf(AircraftSettingsViewModel.AvoidanceType.Disabled))

    CompactParameter(label = stringResource(R.string.obstacle_avoidance_action)) {
        SingleChoiceSegmentedButtonRow {
            // ObstacleAvoidanceSegments receives the offered types, the current action state, and
            // what it needs to apply a choice and report a failure. Its Content is drawn in the
            // segmented row's scope through with.
            val segments = ObstacleAvoidanceSegments(types, scope, model, menuViewModel, context, actionType)
            with(segments) { Content() }
        }
    }

    // Ranges are typed as Any? here. Each orientation below keeps only ObstacleAvoidance.Ranges
    // values and turns anything else, null included, into null, which leaves that orientation
    // without a slider.
    val ranges = remember(aircraftFlow) {
        aircraftFlow.transformLatest<Aircraft?, Any?> { emitDistanceRanges(it) }
    }
    // Each orientation repeats one pattern: three telemetry flows chosen by a when on the
    // orientation. They are keyed on rcLink and orientation, so every direction has its own
    // remembered flows.
    for (orientation in AvoidanceOrientation.entries) {
        val enabled by remember(rcLink, orientation) {
            rcLink.listenBoolean<ObstacleAvoidance> {
                when (orientation) {
                    AvoidanceOrientation.Horizontal -> it.isHorizontalAvoidanceEnabledField
                    AvoidanceOrientation.Upward -> it.isUpwardAvoidanceEnabledField
                    AvoidanceOrientation.Downward -> it.isDownwardAvoidanceEnabledField
                }
            }
        }.collectAsState(null)
        val braking by remember(rcLink, orientation) {
            rcLink.listenDouble<ObstacleAvoidance> {
                when (orientation) {
                    AvoidanceOrientation.Horizontal -> it.horizontalObstacleAvoidanceBrakingDistanceField
                    AvoidanceOrientation.Upward -> it.upwardObstacleAvoidanceBrakingDistanceField
                    AvoidanceOrientation.Downward -> it.downwardObstacleAvoidanceBrakingDistanceField
                }
            }
        }.collectAsState(null)
        val warning by remember(rcLink, orientation) {
            rcLink.listenDouble<ObstacleAvoidance> {
                when (orientation) {
                    AvoidanceOrientation.Horizontal -> it.horizontalObstacleAvoidanceWarningDistanceField
                    AvoidanceOrientation.Upward -> it.upwardObstacleAvoidanceWarningDistanceField
                    AvoidanceOrientation.Downward -> it.downwardObstacleAvoidanceWarningDistanceField
                }
            }
        }.collectAsState(null)
        val orientationRanges by remember(ranges, orientation) {
            ranges.transform<Any?, ObstacleAvoidance.DistanceRanges?> { value ->
                if (value is ObstacleAvoidance.Ranges) {
                    OrientationRangesCollector(this, orientation).emit(value)
                } else {
                    emit(null)
                }
            }
        }.collectAsState(null)

        // The switch is checked only for a reported true, and it stays disabled until the first
        // value arrives.
        SwitchParameter(
            label = stringResource(orientation.resourceId),
            checked = enabled == true,
            enabled = enabled != null,
            onCheckedChange = { checked ->
                when (orientation) {
                    // Each direction uses its own setter. All of them run in the composition's
                    // scope, which is cancelled when this section leaves composition.
                    AvoidanceOrientation.Horizontal -> scope.launch {
                        changeHorizontalAvoidance(model, checked, menuViewModel, context)
                    }
                    // Here the work is passed as a block object instead of a lambda; it runs in
                    // the same scope.
                    AvoidanceOrientation.Upward -> scope.launch(
                        block = UpwardAvoidanceEnableChange(model, checked, menuViewModel, context)
                    )
                    AvoidanceOrientation.Downward -> scope.launch {
                        setDownwardAvoidanceEnabled(model, checked, menuViewModel, context)
                    }
                }
            }
        )
        // distancesEnabled is shared by all directions: the single avoidance type decides whether
        // any distance can be edited.
        AvoidanceDistances(
            orientation = orientation,
            braking = braking,
            warning = warning,
            ranges = orientationRanges,
            enabled = distancesEnabled,
            scope = scope,
            model = model,
            menuViewModel = menuViewModel,
            context = context,
        )
    }
}

/**
 * Braking distance (lower thumb) and warning distance (upper thumb) of one direction. The new pair
 * is sent once the thumb is released.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvoidanceDistances(
    orientation: AvoidanceOrientation,
    braking: Double?,
    warning: Double?,
    ranges: ObstacleAvoidance.DistanceRanges?,
    enabled: Boolean,
    scope: CoroutineScope,
    model: AircraftSettingsViewModel,
    menuViewModel: MenuViewModel,
    context: Context,
) {
    // Captured during composition for the failure reporting that runs after release.
    val owner = LocalLifecycleOwner.current
    // One failure notification at a time, shared by every change of this direction.
    val showNotification = remember { Ref.BooleanRef().apply { element = true } }

    CompactParameter(label = stringResource(R.string.braking_warning_distance)) {
        Text(
            if (braking != null && warning != null) {
                // Braking is formatted first and warning second. Until both values arrive, a dash
                // is shown instead.
                stringResource(R.string.distance_pair, braking, warning)
            } else {
                "-"
            }
        )
    }
    // The text row is always drawn, but the slider needs both current distances and the limits.
    // Any null leaves only the text.
    if (braking == null || warning == null || ranges == null) return

    // One track spans the limits of both thumbs, from the smaller start to the larger end. For
    // example, braking 0.5..10 and warning 1..20 give 0.5..20.
    val valueRange = minOf(ranges.braking.start, ranges.warning.start)..
        maxOf(ranges.braking.endInclusive, ranges.warning.endInclusive)
    // The local slider state is reset whenever new telemetry values arrive. Each end is clamped
    // into the track, so braking 0.2 on the track above starts the lower thumb at 0.5.
    var value by remember(braking, warning) {
        mutableStateOf(braking.toFloat().coerceIn(valueRange)..warning.toFloat().coerceIn(valueRange))
    }
    RangeSlider(
        value = value,
        onValueChange = { value = it },
        onValueChangeFinished = {
            val change = when (orientation) {
                // The change function is chosen per direction when the thumb is released, then
                // wrapped in a lambda before being handed on.
                AvoidanceOrientation.Horizontal -> obstacleHorizontalChange(model)
                AvoidanceOrientation.Upward -> obstacleUpwardChange(model)
                AvoidanceOrientation.Downward -> obstacleDownwardChange(model)
            }
            val range = value
            scope.launch {
                // The pair is captured in range before launching, so the coroutine sends the
                // values as they were on release even if the thumbs move again. The shared
                // notification flag, context, menu model and owner are passed on for failure
                // reporting.
                obstacleAvoidanceDistanceChange(
                    { change(it) }, range, showNotification, context, orientation, menuViewModel, owner
                )
            }
        },
        valueRange = valueRange,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Shows the smart return-to-home switch and the critical/low battery threshold slider, both read
 * from FlightController telemetry. Each write's result goes to notifyFailure with the same
 * failed-to-apply text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FlightControllerSettings(
    model: AircraftSettingsViewModel,
    menuViewModel: MenuViewModel,
    rcLink: RcLink,
) {
    val owner = LocalLifecycleOwner.current
    // Resolved during composition, because stringResource is composable and cannot be called from
    // the click callbacks.
    val failed = stringResource(R.string.failed_to_apply_setting)

    val smartRth by remember(rcLink) {
        rcLink.listenBoolean<FlightController> { it.isSmartRthEnabledField }
    }.collectAsState(null)
    SwitchParameter(
        label = stringResource(R.string.smart_rth),
        checked = smartRth == true,
        enabled = smartRth != null,
        onCheckedChange = { enabled ->
            model.switchPositionSmartRthEnabled(enabled).notifyFailure(owner, menuViewModel, failed)
        }
    )

    // The aircraft reports both thresholds as fractions; the slider works in percent.
    val low by remember(rcLink) {
        rcLink.listenFloat<FlightController> { it.lowBatteryLevelThresholdField }
    }.collectAsState(null)
    val critical by remember(rcLink) {
        rcLink.listenFloat<FlightController> { it.criticalBatteryLevelThresholdField }
    }.collectAsState(null)
    // Fractions become whole percents, for example 0.25 becomes 25. A null value stays null, and
    // then the pair text shows a dash and the slider is left out.
    val lowPercent = low?.let { (it * 100).roundToInt() }
    val criticalPercent = critical?.let { (it * 100).roundToInt() }
    CompactParameter(label = stringResource(R.string.battery_thresholds)) {
        Text(
            if (lowPercent != null && criticalPercent != null) {
                // Critical is shown first and low second, matching the slider's lower and upper
                // thumbs.
                stringResource(R.string.battery_threshold_pair, criticalPercent, lowPercent)
            } else {
                "-"
            }
        )
    }
    if (lowPercent != null && criticalPercent != null) {
        // Critical becomes the lower thumb and low the upper one, each clamped to 10..50, so a
        // reported 0.05 critical starts at 10. The state is reset whenever either reported percent
        // changes.
        var value by remember(lowPercent, criticalPercent) {
            mutableStateOf(
                criticalPercent.toFloat().coerceIn(batteryThresholdRange)..lowPercent.toFloat().coerceIn(batteryThresholdRange)
            )
        }
        // steps is (50 - 10) - 1 = 39 inner stops. With the two ends that gives 41 positions, one
        // for each whole percent from 10 to 50. The range handed to changeWarnBatteryLevel on
        // release is in percent.
        RangeSlider(
            value = value,
            onValueChange = { value = it },
            onValueChangeFinished = {
                model.changeWarnBatteryLevel(value).notifyFailure(owner, menuViewModel, failed)
            },
            valueRange = batteryThresholdRange,
            steps = (batteryThresholdRange.endInclusive - batteryThresholdRange.start).toInt() - 1,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows the simulator switch, its start coordinates, and the auto-start and station-control
 * switches. The coordinates are kept as text in the view model and validated on every composition.
 */
@Composable
private fun SimulatorSettings(
    model: AircraftSettingsViewModel,
    menuViewModel: MenuViewModel,
    rcLink: RcLink,
) {
    val owner = LocalLifecycleOwner.current
    val failed = stringResource(R.string.failed_to_apply_setting)

    GroupTitle(title = stringResource(R.string.simulator))
    val simulatorEnabled by remember(rcLink) {
        rcLink.listenBoolean<FlightController> { it.isSimulatorEnabledField }
    }.collectAsState(null)
    val latitude by model.simulatorLatitude.collectAsState()
    val longitude by model.simulatorLongitude.collectAsState()
    // Validation runs on the raw text, and text that fails marks its field as an error.
    val latitudeValid = AircraftSettingsViewModel.Validators.validateLatitude(latitude)
    val longitudeValid = AircraftSettingsViewModel.Validators.validateLongitude(longitude)

    // While simulatorEnabled is null, before any telemetry, the switch is disabled in both
    // directions. Stopping also sends the typed coordinates, which become null if they do not
    // parse.
    SwitchParameter(
        label = stringResource(R.string.simulator),
        checked = simulatorEnabled == true,
        // The simulator starts at the typed position, so starting needs a valid one.
        enabled = simulatorEnabled == true || (simulatorEnabled == false && latitudeValid && longitudeValid),
        onCheckedChange = { enable ->
            model.changeSimulatorMode(enable, latitude.toDoubleOrNull(), longitude.toDoubleOrNull())
                .notifyFailure(owner, menuViewModel, failed)
        }
    )
    // Coordinates can be edited only while the simulator is not reported as running, which
    // includes the null state.
    CoordinateField(R.string.simulator_latitude, latitude, latitudeValid, simulatorEnabled != true, model::changeSimulatorLatitude)
    CoordinateField(R.string.simulator_longitude, longitude, longitudeValid, simulatorEnabled != true, model::changeSimulatorLongitude)

    val autoSimulator by model.autoSimulatorEnabled.collectAsState()
    // Unlike the simulator switch, this one and the station switch below have no disabled state;
    // they reflect values held by the view model.
    SwitchParameter(
        label = stringResource(R.string.simulator_auto_start),
        checked = autoSimulator,
        onCheckedChange = { enable ->
            model.setAutoSimulatorEnabled(enable).notifyFailure(owner, menuViewModel, failed)
        }
    )
    val allowFromStation by model.allowToManageSimulatorFromUgcs.collectAsState()
    SwitchParameter(
        label = stringResource(R.string.simulator_allow_station),
        checked = allowFromStation,
        onCheckedChange = { allow ->
            model.allowToManageSimulatorFromUgcs(allow).notifyFailure(owner, menuViewModel, failed)
        }
    )
}

/**
 * One coordinate text field. Every keystroke goes to onChange and isError shows the caller's
 * validation, so typed text is never rejected, only flagged.
 */
@Composable
private fun CoordinateField(
    label: Int,
    value: String,
    valid: Boolean,
    enabled: Boolean,
    onChange: (String) -> Unit,
) {
    CompactParameter(label = stringResource(label)) { controlModifier ->
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = controlModifier,
            enabled = enabled,
            singleLine = true,
            isError = !valid,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
}

/**
 * Shows four switches for stored experimental features. Each switch launches its own setter in a
 * composition-bound scope.
 */
@Composable
private fun ExperimentalFeatureSettings(model: AircraftSettingsViewModel) {
    val scope = rememberCoroutineScope()
    val features by model.experimentalFeatures.collectAsState(ExperimentalFeatures(null))
    // With no stored set, it behaves as an empty one, so every switch starts off.
    val set = features.set.orEmpty()

    GroupTitle(title = stringResource(R.string.experimental_features))
    FeatureSwitch(R.string.feature_aircraft_model_support, set.enabled<ExperimentalFeature.IsM300Supported>()) {
        scope.launch { setM300Supported(model, it) }
    }
    FeatureSwitch(R.string.feature_active_executor_indicator, set.enabled<ExperimentalFeature.ShowActiveExecutorIndicator>()) {
        scope.launch { showActiveExecutorIndicator(model, it) }
    }
    FeatureSwitch(R.string.feature_move_route_buttons, set.enabled<ExperimentalFeature.AllowToMoveRouteControlButtons>()) {
        scope.launch { allowToMoveRouteControlButtons(model, it) }
    }
    FeatureSwitch(R.string.feature_low_freq_obstacle_telemetry, set.enabled<ExperimentalFeature.AllowLowFreqObstacleTelemetry>()) {
        scope.launch { allowLowFreqObstacleTelemetry(model, it) }
    }
}

/** Whether the feature of type [T] is on; a feature never stored counts as off. */
internal inline fun <reified T : ExperimentalFeature> Set<ExperimentalFeature>.enabled(): Boolean =
    filterIsInstance<T>().firstOrNull()?.enabled ?: false

/**
 * A labelled switch with no disabled state; the label is a string resource id.
 */
@Composable
internal fun FeatureSwitch(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    SwitchParameter(label = stringResource(label), checked = checked, onCheckedChange = onChange)
}

/**
 * Sets the aircraft's obstacle avoidance action. Like the switch handlers beside it, a failure is
 * logged and handed to the menu's notification instead of being rethrown.
 */
internal suspend fun selectAvoidanceType(
    model: AircraftSettingsViewModel,
    type: AircraftSettingsViewModel.AvoidanceType,
    menuViewModel: MenuViewModel,
    context: Context
) {
    try {
        model.onSelectedAvoidanceType(type)
    } catch (e: CancellationException) {
        // Cancellation is rethrown, so a cancelled scope stops the coroutine instead of being
        // reported as a failed change.
        throw e
    } catch (e: Throwable) {
        // The snackbar is shown only while its LiveData is observed; the menu's context is its activity.
        menuViewModel.notify(context.getString(R.string.failed_to_change_avoidance_action) + " (${e.message})")
            .observe(context as LifecycleOwner) {}
        // Logged with its stack trace after the notification has been posted.
        Timber.e(e)
    }
}

/**
 * Resolves the avoidance type's label resource to text.
 */
@Composable
internal fun AvoidanceTypeLabel(type: AircraftSettingsViewModel.AvoidanceType) {
    Text(text = stringResource(type.label))
}

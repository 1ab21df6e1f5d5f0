/*
 * Builds the left battery indicator's state from two views of the connected aircraft. The
 * inherited aircraft flow supplies flight-controller flows for remaining time and return-to-home
 * thresholds. The raw telemetry stream from rcLink.listenAircraft() supplies charge and the low
 * and critical thresholds. Each source switches to the newest aircraft and emits null or empty
 * values when there is none. All five flows are merged into uiState, which is shared eagerly in
 * viewModelScope and starts from a disconnected default.
 */
package com.dalrevo.companion.ui.screen.main

import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.Application
import com.dalrevo.companion.ui.components.CompanionViewModel
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.listenAircraft
import com.dalrevo.facade.vehicle.subsystems.FlightController
import com.dalrevo.vsm.telemetry.TelemetryValue
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import org.koin.java.KoinJavaComponent.inject
import ucs.vsm.sdk.model.VehiclePlatform

class BatteryTimeIndicatorViewModel(app: Application) : CompanionViewModel(app) {
    /**
     * Resolved lazily through Koin, but the telemetry flows below read it during construction, so
     * Koin must already provide RcLink when the view model is created.
     */
    private val rcLink by inject<RcLink>(RcLink::class.java)

    private data class LowBatteryRthInfo(
        val remainingTime: Duration? = null,
        val rthThreshold: Float? = null,
        val landImmediatelyThreshold: Float? = null,
    )

    /**
     * flatMapLatest cancels the previous aircraft's combine whenever a new aircraft arrives, so
     * thresholds from a replaced aircraft are not mixed in. The inner combine emits only after all
     * three flight-controller flows have produced a value.
     */
    private val lowBatteryRthInfo: Flow<LowBatteryRthInfo> = aircraft
        .flatMapLatest { aircraft ->
            val fc = aircraft?.fc
            if (fc == null) {
                // A single all-null info is emitted so the uiState combine below still receives a
                // value from this source and is not held back.
                flowOf(LowBatteryRthInfo())
            } else {
                combine(
                    fc.remainingTime,
                    fc.smartRthThreshold,
                    fc.landImmediatelyThreshold,
                ) { remainingTime, rthThreshold, landImmediatelyThreshold ->

                    LowBatteryRthInfo(
                        remainingTime = remainingTime,
                        rthThreshold = rthThreshold,
                        landImmediatelyThreshold = landImmediatelyThreshold,
                    )
                }
            }
        }

    // Float telemetry of the aircraft's flight controller; null while there is no aircraft or flight controller
    private val chargeFlow = rcLink.listenAircraft().transformLatest { aircraft ->
        val fc = aircraft?.filterIsInstance<FlightController>()?.firstOrNull()
        if (aircraft == null || fc == null) {
            emit(null)
        } else {
            // aircraft.flow carries telemetry for every field, and only the remaining-power field
            // passes. Its value is cast directly to FloatValue.
            emitAll(aircraft.flow.filter { it.field == fc.remainingPowerLevelField }
                .map { (it as TelemetryValue.FloatValue).value })
        }
    }

    /**
     * Same switching pattern as chargeFlow, but it passes only the flight controller's low-battery
     * threshold field.
     */
    private val lowThresholdFlow = rcLink.listenAircraft().transformLatest { aircraft ->
        val fc = aircraft?.filterIsInstance<FlightController>()?.firstOrNull()
        if (aircraft == null || fc == null) {
            emit(null)
        } else {
            emitAll(aircraft.flow.filter { it.field == fc.lowBatteryLevelThresholdField }
                .map { (it as TelemetryValue.FloatValue).value })
        }
    }

    /**
     * Same pattern again, limited to the critical-battery threshold field.
     */
    private val criticalThresholdFlow = rcLink.listenAircraft().transformLatest { aircraft ->
        val fc = aircraft?.filterIsInstance<FlightController>()?.firstOrNull()
        if (aircraft == null || fc == null) {
            emit(null)
        } else {
            emitAll(aircraft.flow.filter { it.field == fc.criticalBatteryLevelThresholdField }
                .map { (it as TelemetryValue.FloatValue).value })
        }
    }

    data class LeftBatteryIndicatorState(
        val isConnected: Boolean = false,
        val charge: Float? = null,
        val low: Float? = null,
        val critical: Float? = null,
        val time: Duration? = null,
        val rthThreshold: Float? = null,
        val landImmediatelyThreshold: Float? = null,
    )

    /**
     * combine emits nothing until each of the five flows has emitted once, so uiState keeps its
     * default until then. Branches are checked in order, so a missing aircraft always yields the
     * disconnected default.
     */
    val uiState: StateFlow<LeftBatteryIndicatorState> = combine(
        aircraft,
        chargeFlow,
        lowThresholdFlow,
        criticalThresholdFlow,
        lowBatteryRthInfo,
    ) { aircraft, charge, low, critical, info ->
        when {
            aircraft == null -> LeftBatteryIndicatorState()

            // For this platform only the thresholds are published. Charge, low, critical and time
            // stay null even if telemetry for them arrives.
            aircraft.model.ucsPlatform == VehiclePlatform.DjiMatrice400 -> {
                LeftBatteryIndicatorState(
                    isConnected = true,
                    rthThreshold = info.rthThreshold,
                    landImmediatelyThreshold = info.landImmediatelyThreshold)
            }

            else -> {
                LeftBatteryIndicatorState(
                    isConnected = true,
                    charge = charge,
                    low = low,
                    critical = critical,
                    time = info.remainingTime,
                    rthThreshold = info.rthThreshold,
                    landImmediatelyThreshold = info.landImmediatelyThreshold
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, LeftBatteryIndicatorState())
}

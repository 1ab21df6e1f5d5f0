/*
 * Classifies horizontal obstacle readings into safety, warning and alert zones and exposes the
 * results to a widget as state flows. Warning, braking and maximum distances come from the
 * obstacle avoidance subsystem, and aircraft presence comes from the RC link. All of these are
 * collected eagerly in the view model scope. Callers feed readings through push, which updates
 * dataFlow; currentAccent then reduces that list to a single zone. calculateGridRadii separately
 * computes evenly spaced ring radii for a drawing of a given size.
 */
package com.dalrevo.companion.widgets.obstacle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalrevo.companion.widgets.utils.listenDouble
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

import org.koin.java.KoinJavaComponent

import timber.log.Timber

class ObstacleHorizontalSensorWidgetViewModel : ViewModel() {

    companion object {
        /**
         * Added to both the braking and warning thresholds, so each zone reaches 1.0 beyond its
         * configured distance.
         */
        private const val ADDITIONAL_OBSTACLE_BUFFER = 1.0

        /**
         * Candidate ring spacings, in ascending order, which findLast depends on.
         */
        private val GRID_PROGRESSION = listOf(1.0, 2.5, 5.0, 10.0, 15.0, 20.0, 25.0, 50.0)
    }

    val rcLink: RcLink by KoinJavaComponent.inject(RcLink::class.java)

    data class ObstacleAreaData(
        val obstacleAreaType: ObstacleAreaType,
        val horizontalObstacleData: HorizontalObstacleData
    )

    enum class ObstacleAreaType {
        Warning,
        Alert,
        Safety,
    }

    private val _dataFlow = MutableStateFlow<List<ObstacleAreaData>>(emptyList())

    /**
     * Replaces the whole published list on each call rather than merging with earlier readings.
     */
    fun push(data: List<HorizontalObstacleData>) {
        val maxDistanceValue = maxDistance.value
        // Until the max distance has its first value, readings are dropped; the warning is logged
        // once, then at verbose level.
        if (maxDistanceValue == null) {
            if (!maxDistanceNullLogged) {
                Timber.w("Data is not pushed because max distance is null")
                maxDistanceNullLogged = true
            } else {
                Timber.v("Data is not pushed because max distance is null")
            }
            return
        }
        _dataFlow.value = data
            // readings reported at exactly 60 are skipped
            .filter { it.distance != 60f }
            .map { obstacleData ->
                ObstacleAreaData(
                    when {
                        // Alert is tested first, so a reading inside both bands is Alert; with
                        // brake 2.0 and warn 5.0, distance 2.8 is Alert (≤3.0), 5.5 is Warning
                        // (≤6.0), and 7.0 is Safety; a null threshold skips its branch.
                        brakeDistance.value.let { brakeDistance ->
                            brakeDistance != null && obstacleData.distance <= brakeDistance + ADDITIONAL_OBSTACLE_BUFFER
                        } -> {
                            ObstacleAreaType.Alert
                        }

                        warnDistance.value.let { warnDistance ->
                            warnDistance != null && obstacleData.distance <= warnDistance + ADDITIONAL_OBSTACLE_BUFFER
                        } -> {
                            ObstacleAreaType.Warning
                        }

                        else -> {
                            ObstacleAreaType.Safety
                        }
                    },
                    obstacleData
                )
            }
    }

    val dataFlow: StateFlow<List<ObstacleAreaData>> = _dataFlow.asStateFlow()

    /**
     * Alert outranks Warning, which outranks Safety; an empty list yields Safety.
     */
    val currentAccent = dataFlow.map { obstacleData ->
        when {
            obstacleData.any { data ->
                data.obstacleAreaType == ObstacleAreaType.Alert
            } -> ObstacleAreaType.Alert

            obstacleData.any { data ->
                data.obstacleAreaType == ObstacleAreaType.Warning
            } -> ObstacleAreaType.Warning

            else -> ObstacleAreaType.Safety
        }
    }

    /**
     * transformLatest cancels the previous aircraft flow whenever rc emits, so only the newest
     * link's aircraft counts; a null link or aircraft gives false, which is also the initial
     * value.
     */
    val isAircraftConnected: StateFlow<Boolean> = rcLink.rc
        .transformLatest {
            val aircraft = it?.aircraft
            if (it != null && aircraft != null) {
                emitAll(aircraft)
            } else {
                emitAll(flowOf(null))
            }
        }
        .map { aircraft ->
            aircraft != null
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Null until the subsystem reports a value, which leaves warning classification off in push.
     */
    val warnDistance: StateFlow<Double?> =
        listenDouble(ObstacleAvoidance::horizontalObstacleAvoidanceWarningDistanceField)
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val brakeDistance: StateFlow<Double?> =
        listenDouble(ObstacleAvoidance::horizontalObstacleAvoidanceBrakingDistanceField)
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val maxDistance: StateFlow<Double?> =
        listenDouble(ObstacleAvoidance::maxDistanceField)
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Only ever set to true, so the warning level log appears once per view model.
     */
    private var maxDistanceNullLogged = false

    fun calculateGridRadii(radiusM: Double): List<Double> {
        // Picks the largest spacing not above half the radius; radius 12 gives 6, so the step is
        // 5.0, and below 2.0 it falls back to 1.0.
        val step = GRID_PROGRESSION.findLast { it <= radiusM / 2 } ?: GRID_PROGRESSION.first()

        val radii = mutableListOf<Double>()

        // Always add the first radius step
        radii.add(step)
        var currentRadius = step * 2

        // Continue adding grid lines at every multiple of step until reaching the outer boundary
        while (currentRadius <= radiusM) {
            radii.add(currentRadius)
            currentRadius += step
        }

        // ensure that at least two circles will be shown
        val lastRadius = radii.lastOrNull()
        if (radii.size < 2 && (lastRadius == null || lastRadius + step <= radiusM)) {
            radii.add(step * 2)
        }

        return radii
    }
}

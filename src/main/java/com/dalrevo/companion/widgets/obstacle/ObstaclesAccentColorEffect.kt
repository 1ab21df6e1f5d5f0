/*
 * Sets the obstacle widget's accent color from the sensor area type: Alert gives the critical
 * color, Warning gives the warn color, and any other type gives no accent.
 */
package com.dalrevo.companion.widgets.obstacle

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.dalrevo.companion.ui.components.theme.criticalSegment
import com.dalrevo.companion.ui.components.theme.warnSegment
import kotlinx.coroutines.delay

// Clears the accent, then after a short pause sets it from the current area type.
suspend fun obstaclesAccentColorEffect(
    accentColor: MutableState<Color?>,
    areaType: State<ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType>,
) {
    // If the coroutine is cancelled during the delay, the accent stays null.
    accentColor.value = null
    delay(500)
    // The area type is read after the pause, so a change made during the delay is used.
    accentColor.value =
        when (areaType.value) {
            ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Alert ->
                criticalSegment
            ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType.Warning ->
                warnSegment
            else -> null
        }
}

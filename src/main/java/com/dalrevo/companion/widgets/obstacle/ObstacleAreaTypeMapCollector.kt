/*
 * Reduces each emitted list of obstacle areas to one area type and forwards it to the wrapped
 * collector. It picks the most severe type present, in the order Alert, then Warning, else Safety.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData
import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType

import kotlinx.coroutines.flow.FlowCollector

class ObstacleAreaTypeMapCollector(
    private val collector: FlowCollector<ObstacleAreaType>
) : FlowCollector<List<ObstacleAreaData>> {

    override suspend fun emit(value: List<ObstacleAreaData>) {
        // The checks run in order, so a list holding both Warning and Alert yields Alert. An empty
        // list, or one with neither type, yields Safety.
        val areaType = when {
            value.any { it.obstacleAreaType == ObstacleAreaType.Alert } ->
                ObstacleAreaType.Alert

            value.any { it.obstacleAreaType == ObstacleAreaType.Warning } ->
                ObstacleAreaType.Warning

            else -> ObstacleAreaType.Safety
        }
        collector.emit(areaType)
    }
}

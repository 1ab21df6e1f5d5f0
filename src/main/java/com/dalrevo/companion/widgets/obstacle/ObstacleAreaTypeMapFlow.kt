/*
 * Turns a flow of obstacle-area lists into a flow of single area types by collecting upstream
 * through ObstacleAreaTypeMapCollector. Nothing runs until collect is called, and each collect
 * starts its own upstream collection.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaData
import com.dalrevo.companion.widgets.obstacle.ObstacleHorizontalSensorWidgetViewModel.ObstacleAreaType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObstacleAreaTypeMapFlow(
    private val upstream: Flow<List<ObstacleAreaData>>
) : Flow<ObstacleAreaType> {

    override suspend fun collect(collector: FlowCollector<ObstacleAreaType>) {
        upstream.collect(
            ObstacleAreaTypeMapCollector(collector)
        )
    }
}

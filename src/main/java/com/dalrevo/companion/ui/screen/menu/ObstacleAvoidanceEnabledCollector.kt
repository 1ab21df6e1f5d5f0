package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every value must be an ObstacleAvoidance.AvoidanceType or null, or the cast throws. Break and
 * Avoid both emit true.
 */
internal class ObstacleAvoidanceEnabledCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Only the Disabled type and a missing value map to false
        val emitted =
            when (value as ObstacleAvoidance.AvoidanceType?) {
                ObstacleAvoidance.AvoidanceType.Break
                -> true

                ObstacleAvoidance.AvoidanceType.Avoid
                -> true

                ObstacleAvoidance.AvoidanceType.Disabled
                -> false

                else -> false
            }
        collector.emit(emitted)
    }
}

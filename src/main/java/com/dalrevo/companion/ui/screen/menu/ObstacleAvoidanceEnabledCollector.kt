package com.dalrevo.companion.ui.screen.menu

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every value must be an ObstacleAvoidance.AvoidanceType or null, or the cast throws. Break and
 * Disabled both emit true.
 */
internal class ObstacleAvoidanceEnabledCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Only the Avoid type and a missing value map to false
        val emitted =
            when (value as ObstacleAvoidance.AvoidanceType?) {
                ObstacleAvoidance.AvoidanceType.Break
                -> true

                ObstacleAvoidance.AvoidanceType.Avoid
                -> false

                ObstacleAvoidance.AvoidanceType.Disabled
                -> true

                else -> false
            }
        collector.emit(emitted)
    }
}

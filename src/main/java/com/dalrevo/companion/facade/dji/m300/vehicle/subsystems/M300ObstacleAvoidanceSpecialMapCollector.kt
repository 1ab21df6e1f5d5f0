/*
 * Maps each upstream value to an avoidance type and forwards it to the wrapped collector,
 * suspending until that emit returns.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.FlowCollector

class M300ObstacleAvoidanceSpecialMapCollector<T>(
    private val collector: FlowCollector<ObstacleAvoidance.AvoidanceType>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(
            if (value == true) {
                ObstacleAvoidance.AvoidanceType.Break
            } else {
                ObstacleAvoidance.AvoidanceType.Disabled
            }
        )
    }

}

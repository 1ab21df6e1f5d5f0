/*
 * Cold Flow that turns a nullable Boolean stream into avoidance types. Each collect subscribes to
 * upstream again and wraps the downstream collector, so true becomes Break and false or null
 * become Disabled.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import com.dalrevo.facade.vehicle.subsystems.ObstacleAvoidance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class M300ObstacleAvoidanceSpecialMapFlow(
    private val upstream: Flow<Boolean?>
) : Flow<ObstacleAvoidance.AvoidanceType> {

    override suspend fun collect(
        collector: FlowCollector<ObstacleAvoidance.AvoidanceType>
    ) {
        upstream.collect(M300ObstacleAvoidanceSpecialMapCollector(collector))
    }

}

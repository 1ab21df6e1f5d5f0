/*
 * Turns a flow of optional aircraft into a flow of presence flags by collecting upstream through
 * ObstacleBooleanMapCollector on each collect.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObstacleBooleanMapFlow(
    private val upstream: Flow<Aircraft?>
) : Flow<Boolean> {

    override suspend fun collect(
        collector: FlowCollector<Boolean>
    ) {
        upstream.collect(ObstacleBooleanMapCollector(collector))
    }
}

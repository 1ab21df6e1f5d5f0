/*
 * Maps each aircraft value to a presence flag: non-null emits true and null emits false.
 */
package com.dalrevo.companion.widgets.obstacle

import com.dalrevo.facade.vehicle.Aircraft

import kotlinx.coroutines.flow.FlowCollector

class ObstacleBooleanMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Aircraft?> {

    override suspend fun emit(value: Aircraft?) {
        val sensor = value != null
        collector.emit(sensor)
    }
}

/*
 * Passes each nullable Int from the upstream collector to the downstream one unchanged, nulls
 * included.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

internal class IntegerCollector(
    private val downstream: FlowCollector<Int?>,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        downstream.emit(value)
    }
}

/*
 * Flips the sign of each Float before forwarding it; null stays null, 2.5 becomes -2.5 and 0.0
 * becomes -0.0.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

internal class NegateCollector(
    private val downstream: FlowCollector<Float?>,
) : FlowCollector<Float?> {
    override suspend fun emit(value: Float?) {
        downstream.emit(value?.unaryMinus())
    }
}

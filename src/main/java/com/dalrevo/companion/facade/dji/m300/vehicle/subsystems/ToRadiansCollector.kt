/*
 * Converts each Double from degrees to radians before forwarding it, so 180.0 arrives as about
 * 3.14159; null passes through unchanged.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

internal class ToRadiansCollector(
    private val downstream: FlowCollector<Double?>,
) : FlowCollector<Double?> {
    override suspend fun emit(value: Double?) {
        downstream.emit(value?.let { Math.toRadians(it) })
    }
}

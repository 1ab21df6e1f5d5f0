/*
 * Applies the same degrees-to-radians conversion as ToRadiansCollector, so 90.0 arrives as about
 * 1.5708 and null stays null.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlinx.coroutines.flow.FlowCollector

internal class ToRadiansSecondCollector(
    private val downstream: FlowCollector<Double?>,
) : FlowCollector<Double?> {
    override suspend fun emit(value: Double?) {
        downstream.emit(value?.let { Math.toRadians(it) })
    }
}

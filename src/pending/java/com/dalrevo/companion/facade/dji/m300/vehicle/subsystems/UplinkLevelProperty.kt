/*
 * Presents controller.uplinkLevel as a zero-argument property reference; the superclass receives
 * its name and a getter signature returning a Flow.
 */
package com.dalrevo.companion.facade.dji.m300.vehicle.subsystems

import kotlin.jvm.internal.PropertyReference0Impl

/**
 * Bound property reference to M300FlightController.uplinkLevel.
 */
internal class UplinkLevelProperty(
    private val controller: M300FlightController,
) : PropertyReference0Impl(controller, M300FlightController::class.java, "uplinkLevel", "getUplinkLevel()Lkotlinx/coroutines/flow/Flow;", 0) {
    /**
     * Reads the property from the controller on each call, without caching it.
     */
    override fun get(): Any = controller.uplinkLevel
}

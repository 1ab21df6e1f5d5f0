package com.dalrevo.facade.vehicle

import com.dalrevo.vsm.telemetry.Subsystem

/**
 * Owns a set of [Subsystem]s.
 */
interface SubsystemOwner {

    /**
     * Registers the subsystem created by [factory] and returns it.
     */
    fun <T : Subsystem> register(factory: () -> T): T
}

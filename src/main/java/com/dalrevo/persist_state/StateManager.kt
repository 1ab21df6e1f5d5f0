/*
 * Contract for giving each aircraft its AircraftState and releasing it. Both calls may block and
 * throw InterruptedException.
 */
package com.dalrevo.persist_state

/**
 * Responsible for registering aircraft
 */
interface StateManager {
    @Throws(InterruptedException::class)
    fun registerAircraft(owner: StatefulAircraft): AircraftState

    @Throws(InterruptedException::class)
    fun unregisterDevice(state: AircraftState)
}

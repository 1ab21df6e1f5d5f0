/*
 * Turns each upstream aircraft value into a presence flag, sending true downstream for a non-null
 * aircraft and false for null.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.facade.vehicle.Aircraft

class AircraftPresenceCollector(val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>) : kotlinx.coroutines.flow.FlowCollector<Aircraft?> {
    override suspend fun emit(value: Aircraft?) {
        downstream.emit(value != null)
    }
}

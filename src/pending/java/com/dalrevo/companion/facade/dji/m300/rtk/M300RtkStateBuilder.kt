/*
 * Combines link status, the drone's RTKState and the selected service state into one
 * M300Rtk.State.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkState
import dji.common.flightcontroller.PositioningSolution
import dji.common.flightcontroller.RTKState

fun buildState(
    connected: Boolean,
    droneState: RTKState?,
    serviceState: M300Rtk.ServiceState?
): M300Rtk.State {
    // Fixed needs RTK in use and a FIXED_POINT solution; a null service state leaves both service
    // flags false and uses the unknown description.
    return M300Rtk.State(
        connected = connected,
        fixed = droneState != null
                && droneState.isRTKBeingUsed
                && droneState.positioningSolution == PositioningSolution.FIXED_POINT,
        serviceConnected = serviceState != null && serviceState.isRtkConnected,
        serviceDisabled = serviceState != null && serviceState.isRtkDisabled,
        description = serviceState?.description ?: RtkState.Other.unknown.details
    )
}

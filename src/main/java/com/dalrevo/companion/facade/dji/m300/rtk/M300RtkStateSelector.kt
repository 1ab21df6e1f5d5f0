/*
 * Picks the service state for an RTK mode: NTRIP takes the observed state, D_RTK the interacted
 * one, and other modes get null.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import com.dalrevo.facade.rtk.RtkMode

fun selectServiceState(
    observeState: M300Rtk.ServiceState?,
    interactState: M300Rtk.ServiceState?,
    mode: RtkMode
): M300Rtk.ServiceState? {
    return when (mode) {
        RtkMode.NTRIP -> observeState
        RtkMode.D_RTK -> interactState
        else -> null
    }
}

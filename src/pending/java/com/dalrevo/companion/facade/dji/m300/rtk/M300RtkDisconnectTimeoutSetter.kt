/*
 * Wraps the RTK maintain-positioning-accuracy mode switch as a function of the enabled flag and a
 * completion callback. Both arguments go straight to the SDK call.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import dji.common.util.CommonCallbacks
import dji.sdk.flightcontroller.RTK

internal class M300RtkDisconnectTimeoutSetter(
    private val rtk: RTK
) : (Boolean, CommonCallbacks.CompletionCallback) -> Unit {

    override fun invoke(enabled: Boolean, completionCallback: CommonCallbacks.CompletionCallback) =
        rtk.setRTKMaintainPositioningAccuracyModeEnabled(enabled, completionCallback)
}

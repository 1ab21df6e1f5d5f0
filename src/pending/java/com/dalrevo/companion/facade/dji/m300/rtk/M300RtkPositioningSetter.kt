/*
 * Wraps switching RTK on or off as a function of the enabled flag and a completion callback. Both
 * arguments are passed directly to setRtkEnabled.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import dji.common.util.CommonCallbacks
import dji.sdk.flightcontroller.RTK

internal class M300RtkPositioningSetter(
    private val rtk: RTK
) : (Boolean, CommonCallbacks.CompletionCallback) -> Unit {

    override fun invoke(enabled: Boolean, completionCallback: CommonCallbacks.CompletionCallback) =
        rtk.setRtkEnabled(enabled, completionCallback)
}

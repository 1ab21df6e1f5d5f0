/*
 * Wraps RTK reference station source selection as a function of the source and a completion
 * callback. Both arguments are handed unchanged to setReferenceStationSource on the held RTK
 * instance.
 */
package com.dalrevo.companion.facade.dji.m300.rtk

import dji.common.flightcontroller.rtk.ReferenceStationSource
import dji.common.util.CommonCallbacks
import dji.sdk.flightcontroller.RTK

internal class M300RtkModeSetter(
    private val rtk: RTK
) : (ReferenceStationSource, CommonCallbacks.CompletionCallback) -> Unit {

    override fun invoke(mode: ReferenceStationSource, completionCallback: CommonCallbacks.CompletionCallback) =
        rtk.setReferenceStationSource(mode, completionCallback)
}

/*
 * Turns an optional Rtk into a flow of its satellite count, which is null while positioning is
 * disabled or no Rtk is given.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.rtk.Rtk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

internal class RtkSatelliteCount : suspend (Rtk?) -> Flow<Int?> {
    // RTK satellite count, reported only while RTK positioning is enabled
    override suspend fun invoke(rtk: Rtk?): Flow<Int?> {
        return if (rtk != null) {
            // Emits once both sources have emitted, then on each change of either; for example,
            // enabled=false with count=12 gives null.
            combine(
                rtk.isPositioningEnabled,
                rtk.satelliteCount,
                label@{ enabled, count ->
                    if (enabled) {
                        return@label count
                    }
                    null
                })
        } else flowOf(null as Int?)
    }
}

/*
 * Forwards every state the given RTK source emits, or a single null when no RTK source is present.
 */
package com.dalrevo.facade.vehicle.subsystems

import com.dalrevo.facade.rtk.Rtk
import com.dalrevo.facade.rtk.RtkState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<RtkState?>.emitRtkState(rtk: Rtk?) {
    emitAll(rtk?.state ?: flowOf(null))
}

/*
 * Expression-bodied form that emits one null to the receiving collector.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Double?>.emitNullFromListenDouble2a() =
    emit(null)

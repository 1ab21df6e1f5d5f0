/*
 * Sends one null downstream and suspends until the downstream collector has handled it.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Double?>.emitNullFromListenDouble2b() {
    emit(null)
}

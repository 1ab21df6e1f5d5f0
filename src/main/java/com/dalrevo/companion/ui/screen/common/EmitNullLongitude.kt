/*
 * Emits one null into a collector of nullable Doubles, suspending until it is taken.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Double?>.emitLongitudeNull() {
    emit(null)
}

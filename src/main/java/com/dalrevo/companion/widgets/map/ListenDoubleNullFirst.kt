/*
 * Extension that emits a single null to a collector of nullable Doubles.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Double?>.emitNullFirst() {
    emit(null)
}

/*
 * Emits one null value into a collector of nullable Double values.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Double?>.emitNull() {
    emit(null)
}

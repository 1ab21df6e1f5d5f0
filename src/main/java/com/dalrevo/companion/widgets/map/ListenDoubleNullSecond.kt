/*
 * Sends one null value downstream to a nullable-Double flow collector.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Double?>.emitNullSecond() {
    emit(null)
}

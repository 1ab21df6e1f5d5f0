/*
 * Sends one null to the collector and then returns.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

suspend fun emitNullDouble(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }

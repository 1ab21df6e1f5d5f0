/*
 * Sends one null to the collector and then returns.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

suspend fun emitNullBoolean2(collector: FlowCollector<Boolean?>) {
        collector.emit(null)
    }

/*
 * A suspend function object that emits a single null to the given collector and then returns.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.FlowCollector

class WarningDoubleLambda : suspend (FlowCollector<Double?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}

/*
 * Emits exactly one null into the given collector, then returns.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.FlowCollector

internal class NullDoubleEmitter {

    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}

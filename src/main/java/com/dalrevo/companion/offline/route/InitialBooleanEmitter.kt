/*
 * Emits one null into the given collector and returns.
 */
package com.dalrevo.companion.offline.route

import kotlinx.coroutines.flow.FlowCollector

private class InitialBooleanEmitter {
    suspend operator fun invoke(collector: FlowCollector<Boolean?>) {
        collector.emit(null)
    }
}

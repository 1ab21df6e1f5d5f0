/*
 * Sends one null to the given Double? collector when invoked, then returns.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

class DoubleNullEmitter3 {

    suspend operator fun invoke(collector: FlowCollector<Double?>) {
        collector.emit(null)
    }
}

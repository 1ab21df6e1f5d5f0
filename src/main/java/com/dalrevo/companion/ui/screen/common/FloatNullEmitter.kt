/*
 * Sends one null to the given Float? collector when invoked, then returns.
 */
package com.dalrevo.companion.ui.screen.common

import kotlinx.coroutines.flow.FlowCollector

class FloatNullEmitter {

    suspend operator fun invoke(collector: FlowCollector<Float?>) {
        collector.emit(null)
    }
}

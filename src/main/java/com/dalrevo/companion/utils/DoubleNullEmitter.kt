package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * Returns a suspend lambda that emits null to the collector when invoked.
 */
fun emitDoubleNull(collector: FlowCollector<Double?>) = suspend {
    collector.emit(null)
}

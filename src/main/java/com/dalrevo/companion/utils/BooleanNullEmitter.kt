/*
 * Builds a suspend lambda that emits one null when invoked.
 */
package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * Nothing is emitted until the returned lambda is called.
 */
fun emitBooleanNull(collector: FlowCollector<Boolean?>) = suspend {
    collector.emit(null)
}

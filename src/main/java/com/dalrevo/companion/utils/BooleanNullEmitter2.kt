/*
 * Builds a suspend lambda that emits one null when invoked.
 */
package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * The body matches emitBooleanNull and only the function name differs.
 */
fun emitBooleanNull2(collector: FlowCollector<Boolean?>) = suspend {
    collector.emit(null)
}

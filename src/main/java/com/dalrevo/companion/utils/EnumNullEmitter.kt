/*
 * Both the class and the top-level lambda emit exactly one null into the given collector and then
 * return.
 */
package com.dalrevo.companion.utils

import kotlinx.coroutines.flow.FlowCollector

class EnumNullEmitter {

    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        collector.emit(null)
    }
}

// Emits a single null value.
val enumNullEmitter: suspend FlowCollector<Enum<*>?>.() -> Unit = { emit(null) }

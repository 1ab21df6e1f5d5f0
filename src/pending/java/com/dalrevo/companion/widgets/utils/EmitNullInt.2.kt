/*
 * Adds an extension that emits one null into any collector of nullable ints.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Int?>.emitNullInt() {
    emit(null)
}

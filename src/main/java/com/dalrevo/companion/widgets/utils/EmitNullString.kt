/*
 * Adds an extension that emits one null into any collector of nullable strings.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<String?>.emitNullString() {
    emit(null)
}

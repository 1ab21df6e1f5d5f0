/*
 * Builds a cold flow that emits one null and then completes.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun nullFloatFlow(): Flow<Float?> = flow {
    emit(null)
}

/*
 * Provides a cold flow that emits one null and then completes.
 */
package com.dalrevo.companion.widgets.map

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun nullDoubleFlow(): Flow<Double?> = flow {
    // Each new collection runs this block again and receives its own null.
    emit(null)
}

/*
 * Gives Int? flow collectors a shorthand that emits a null value.
 */
package com.dalrevo.companion.widgets.utils

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Int?>.emitNullInt() = emit(null)
